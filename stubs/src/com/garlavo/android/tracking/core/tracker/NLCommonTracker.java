// Stand-in for the maker's tracking core (not available): base of the trackers, with their script and media analytics.
package com.garlavo.android.tracking.core.tracker;

import android.content.Context;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.js.JSTrackingEngine;
import com.garlavo.android.tracking.js.JSTrackingModule;
import com.garlavo.media.control.MediaAnalytics;

public abstract class NLCommonTracker {

    private static final String TAG = "NLCommonTracker";

    private MediaAnalytics mMediaAnalytics;

    public abstract String getDefaultId();

    public abstract String getJsPath();

    protected abstract NLTrackMediaAnalytics.DefaultMediaAnalytics getTrackMediaAnalytics();

    public abstract boolean isEnabled();

    public abstract void notifyJavaScriptChanged();

    public abstract void track(NLTrackingBasicParams params);

    /**
     * Made once, on the first call.
     */
    public final synchronized MediaAnalytics getMediaAnalytics() {
        if (mMediaAnalytics == null) {
            mMediaAnalytics = getTrackMediaAnalytics();
        }
        return mMediaAnalytics;
    }

    /**
     * Null, and logged, when the script cannot be loaded.
     */
    protected JSTrackingModule requireJSModule(Context applicationContext, String jsPath) {
        try {
            return JSTrackingEngine.getInstance(applicationContext).require(jsPath);
        } catch (Exception e) {
            NLTrackerLog.e(TAG, "cannot load " + jsPath + ": " + e);
            return null;
        }
    }

    public static class Builder {

        public final Context applicationContext;

        /**
         * The tracker's base params, put under every call's params.
         */
        public final NLTrackingBasicParams params = new NLTrackingBasicParams();

        public Builder(Context context) {
            applicationContext = context.getApplicationContext();
        }
    }
}
