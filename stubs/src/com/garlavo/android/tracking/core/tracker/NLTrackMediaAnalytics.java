// Stand-in for the maker's tracking core (not available): media analytics whose current media tracker takes extra params.
package com.garlavo.android.tracking.core.tracker;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.media.control.MediaAnalytics;

public interface NLTrackMediaAnalytics {

    void updateMediaParams(NLTrackingBasicParams params);

    abstract class DefaultMediaAnalytics implements MediaAnalytics, NLTrackMediaAnalytics {

        /**
         * The current media tracker, or null when none is open.
         */
        public abstract NLTrackMediaAnalytics getTrackMediaAnalytics();

        @Override
        public void updateMediaParams(NLTrackingBasicParams params) {
            NLTrackMediaAnalytics analytics = getTrackMediaAnalytics();
            if (analytics != null) {
                analytics.updateMediaParams(params);
            }
        }
    }
}
