/*
 * Helpers for the GA trackers. They check the script's output against the input params by
 * delegating to the base utility with GA log tags, and they build the 100 percent milestone hit.
 */
package com.garlavo.android.tracking.ga;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.tracker.NLTrackerUtil;

import java.util.Map;

class GAUtil {

    static class GAParamsUtil extends NLTrackerUtil.NLTrackerParamUtil {

        private static final String TAG_EVENT = "GA_Tracker";

        private static final String TAG_MEDIA = "GA_MediaTracker";

        static boolean checkParamsMapValid(Map<String, String> ret, NLTrackingBasicParams params) {
            return checkParamsMapValid(TAG_EVENT, TAG_MEDIA, ret, params);
        }

        /**
         * Overload for the flat map that GAMediaTracker passes to the script.
         */
        static boolean checkParamsMapValid(Map<String, String> ret, Map<String, Object> params) {
            return checkParamsMapValid(TAG_EVENT, TAG_MEDIA, ret, params);
        }

        static NLTrackingBasicParams make100PCTParams(NLTrackingBasicParams params) {
            // Copies the params so the caller's set is left unchanged. The percent is put as the
            // string "100".
            NLTrackingBasicParams finalParams = new NLTrackingBasicParams(params);
            finalParams.put("_mediaAction", "PCT");
            finalParams.put("_pctValue", "100");
            return finalParams;
        }

    }

}
