// Stand-in for the maker's tracking core (not available): checks a script's result before a tracker sends it.
package com.garlavo.android.tracking.core.tracker;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

import java.util.Map;

public class NLTrackerUtil {

    public static class NLTrackerParamUtil {

        /**
         * For an event: false, logged under tagEvent, when the result or the params are null or
         * empty.
         */
        protected static boolean checkParamsMapValid(String tagEvent, String tagMedia, Map<String, String> ret,
                                                     NLTrackingBasicParams params) {
            return check(tagEvent, ret, params != null ? params.toMap() : null);
        }

        /**
         * For a media hit: the same check, logged under tagMedia.
         */
        protected static boolean checkParamsMapValid(String tagEvent, String tagMedia, Map<String, String> ret,
                                                     Map<String, Object> params) {
            return check(tagMedia, ret, params);
        }

        private static boolean check(String tag, Map<String, String> ret, Map<String, Object> params) {
            if (ret == null || ret.isEmpty() || params == null || params.isEmpty()) {
                NLTrackerLog.e(tag, "no result for " + params);
                return false;
            }
            NLTrackerLog.i(tag, ret + " from " + params);
            return true;
        }
    }
}
