/*
 * Sends page views and events to Google Analytics, using the "js/ga.js" script module to map
 * tracking params to GA fields. The Builder collects GAConfig settings, and the constructor
 * creates the GA Tracker from them and loads the module. track merges the basic params with the
 * call's params, asks the module for GA fields, and sends a screen view or an event. Module access
 * is synchronized on this object, so notifyJavaScriptChanged can swap the module while other
 * threads call track.
 */
package com.garlavo.android.tracking.ga;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.tracker.NLCommonTracker;
import com.garlavo.android.tracking.core.tracker.NLTrackMediaAnalytics;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;
import com.garlavo.android.tracking.js.JSTrackingModule;

import java.util.Map;

/**
 * 这个类封装跟踪GA的指标
 */
public class NLGATracker extends NLCommonTracker {

    public static final String DEFAULT_ID = "nl.lib.tracker.ga";

    private static final String JS_PATH = "js/ga.js";

    private final static String TAG = "GATracker";

    /**
     * Copied into every tracked set before the call's own params, so keys passed to track win.
     */
    private final NLTrackingBasicParams mTrackingBasicParams;

    private final GAConfig mGAConfig;

    private final Tracker mGoogleTracker;

    private final Context mApplicationContext;

    /**
     * Null when the script failed to load, which isEnabled reports. It is not final because
     * notifyJavaScriptChanged reloads it.
     */
    private JSTrackingModule mJSTrackingModule;

    public NLGATracker(Builder builder) {
        mGAConfig = builder.config;
        mApplicationContext = builder.applicationContext;
        mTrackingBasicParams = builder.params;
        // initGoogleTracker reads mGAConfig, so that field must be assigned first.
        mGoogleTracker = initGoogleTracker(mApplicationContext, mGAConfig);
        mJSTrackingModule = requireJSModule(mApplicationContext, JS_PATH);
    }

    @Override
    public String getDefaultId() {
        return DEFAULT_ID;
    }

    @Override
    public String getJsPath() {
        return JS_PATH;
    }

    @Override
    protected NLTrackMediaAnalytics.DefaultMediaAnalytics getTrackMediaAnalytics() {
        return GAMediaAnalyticsFactory.newInstance(this);
    }

    @Override
    public synchronized boolean isEnabled() {
        return mJSTrackingModule != null;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public Tracker getGoogleTracker() {
        return mGoogleTracker;
    }

    @Override
    public synchronized void notifyJavaScriptChanged(){
        mJSTrackingModule = requireJSModule(mApplicationContext, JS_PATH);
    }

    @Override
    public void track(NLTrackingBasicParams trackingParams) {
        Object trackType = trackingParams.get("_trackType");
        // Params without a String _trackType are ignored. The instanceof check also rejects null.
        if ((trackType != null) && (trackType instanceof String)) {
            //create copy
            NLTrackingBasicParams params = new NLTrackingBasicParams();
            params.putAll(mTrackingBasicParams);
            params.putAll(trackingParams);

            Map<String, String> ret;
            synchronized (this) {
                // The script runs inside the lock, so concurrent track calls evaluate it one at a
                // time.
                ret = (mJSTrackingModule != null) ? mJSTrackingModule.track(params.toMap()) : null;
            }
            if (!GAUtil.GAParamsUtil.checkParamsMapValid(ret, params)) {
                return;
            }

            // "PAGE" sends a screen view. Every other String type sends an event.
            if (trackType.equals("PAGE")) {
                String screenName = ret.get("screenName");
                // The screen name is set on the shared Tracker, so later hits from it carry this
                // name.
                mGoogleTracker.setScreenName(screenName);
                mGoogleTracker.send(new HitBuilders.AppViewBuilder().build());
            } else {
                String category = ret.get("category");
                String action = ret.get("action");
                String label = ret.get("label");
                long value;
                try {
                    value = Long.parseLong(ret.get("value"));
                } catch (NumberFormatException e) {
                    // A missing or non-numeric value is sent as -1.
                    value = -1;
                }

                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action);
                builder.setLabel(label);
                builder.setValue(value);

                mGoogleTracker.send(builder.build());
                NLTrackerLog.i(TAG, "googleTrack.send(" + builder.toString() + ")");
            }
        }
    }

    private Tracker initGoogleTracker(Context applicationContext, GAConfig gaConfig) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(applicationContext);
        // Verbose GA logging in debug mode, errors only otherwise.
        analytics.getLogger().setLogLevel(mGAConfig.isDebugMode() ? Logger.LogLevel.VERBOSE : Logger.LogLevel.ERROR);
        // The configured gaa string is the GA property id for the new tracker.
        Tracker tracker = analytics.newTracker(gaConfig.getGaa());
        tracker.enableAdvertisingIdCollection(gaConfig.isAdvertisingIdCollection());
        tracker.enableAutoActivityTracking(gaConfig.isAutoActivityTracking());
        tracker.enableExceptionReporting(gaConfig.isExceptionReporting());
        return tracker;
    }

    public static class Builder extends NLCommonTracker.Builder {

        private GAConfig config;

        public Builder(Context applicationContext) {
            super(applicationContext);
            config = new GAConfig();
        }

        public Builder setUpdateInterval(long updateInterval) {
            config.setUpdateInterval(updateInterval);
            return this;
        }

        public Builder setGaa(String gaa) {
            config.setGaa(gaa);
            return this;
        }

        public Builder setAdvertisingIdCollection(boolean advertisingIdCollection) {
            config.setAdvertisingIdCollection(advertisingIdCollection);
            return this;
        }

        public Builder setExceptionReporting(boolean exceptionReporting) {
            config.setExceptionReporting(exceptionReporting);
            return this;
        }

        public Builder setAutoActivityTracking(boolean autoActivityTracking) {
            config.setAutoActivityTracking(autoActivityTracking);
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            config.setDebugMode(debugMode);
            return this;
        }

        /**
         * An empty gaa or a non-positive interval is only logged, and the tracker is still built.
         */
        public NLGATracker build() throws IllegalStateException {
            if (TextUtils.isEmpty(config.getGaa())) {
                NLTrackerLog.e(TAG, "gaa is NULL!");
            }
            if (config.getUpdateInterval() <= 0) {
                NLTrackerLog.e(TAG, "update interval is 0!");
            }
            // Copies the base Builder's params into the config before the constructor reads them.
            config.setTrackingBasicParams(params);
            return new NLGATracker(this);
        }
    }

}
