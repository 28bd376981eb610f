// Stand-in for Google Analytics' Tracker (its implementation is not served): "sends" each hit by writing it, with the tracker id, to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";

    private final String mTrackingId;

    private final Logger mLogger;

    private String mScreenName;

    Tracker(String trackingId, Logger logger) {
        mTrackingId = trackingId;
        mLogger = logger;
    }

    /**
     * Advertising id, activity and exception collection do not exist here: the flags are only
     * logged, at the verbose level.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
        verbose("advertisingIdCollection", enabled);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        verbose("autoActivityTracking", enabled);
    }

    public void enableExceptionReporting(boolean enabled) {
        verbose("exceptionReporting", enabled);
    }

    /**
     * Sent as "&cd" with every later hit, as GA does.
     */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new LinkedHashMap<>(hit);
        if (mScreenName != null) {
            sent.putIfAbsent("&cd", mScreenName);
        }
        Log.i(TAG, mTrackingId + " " + sent);
    }

    private void verbose(String setting, boolean enabled) {
        if (mLogger.mLogLevel == Logger.LogLevel.VERBOSE) {
            Log.v(TAG, mTrackingId + " " + setting + "=" + enabled);
        }
    }
}
