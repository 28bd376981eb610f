/*
 * Holds Google Analytics tracker settings, storing every flag and number as a string in one map
 * and parsing it back on read. A basic-params object is kept in a separate field. Absent boolean
 * keys read as false, and the update interval starts at the five-minute default set by the
 * constructor.
 */
package com.garlavo.android.tracking.ga;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

import java.util.HashMap;
import java.util.Map;

public class GAConfig {

    /**
     * 5 Minutes
     */
    public static final long DEFAULT_UPDATE_INTERVAL = 1000 * 60 * 5;

    /**
     * The boolean and long setters write String.valueOf of their argument, so those entries always
     * parse back. setGaa stores its argument as given, including null.
     */
    private Map<String, String> mMap = new HashMap<>();

    NLTrackingBasicParams mTrackingBasicParams;


    /**
     * Package-private, so only code in this package creates configs. The interval is the only key
     * seeded here; every other key reads as absent until set.
     */
    GAConfig() {
        setUpdateInterval(DEFAULT_UPDATE_INTERVAL);
    }

    public boolean isDebugMode() {
        return getBoolean("debugMode");
    }

    public void setDebugMode(boolean debugMode) {
        mMap.put("debugMode", String.valueOf(debugMode));
    }

    public String getGaa() {
        return mMap.get("gaa");
    }

    public void setGaa(String gaa) {
        mMap.put("gaa", gaa);
    }

    public long getUpdateInterval() {
        return getLong("updateInterval");
    }

    public void setUpdateInterval(long updateInterval) {
        mMap.put("updateInterval", String.valueOf(updateInterval));
    }

    public boolean isAdvertisingIdCollection() {
        return getBoolean("advertisingIdCollection");
    }

    public void setAdvertisingIdCollection(boolean advertisingIdCollection) {
        mMap.put("advertisingIdCollection", String.valueOf(advertisingIdCollection));
    }

    public boolean isExceptionReporting() {
        return getBoolean("exceptionReporting");
    }

    public void setExceptionReporting(boolean exceptionReporting) {
        mMap.put("exceptionReporting", String.valueOf(exceptionReporting));
    }

    public boolean isAutoActivityTracking() {
        return getBoolean("autoActivityTracking");
    }

    public void setAutoActivityTracking(boolean autoActivityTracking) {
        mMap.put("autoActivityTracking", String.valueOf(autoActivityTracking));
    }

    public void setTrackingBasicParams(NLTrackingBasicParams params) {
        mTrackingBasicParams = params;
    }

    public NLTrackingBasicParams getTrackingBasicParams() {
        return mTrackingBasicParams;
    }

    /**
     * A missing key gives false, and so does any value other than a case-insensitive "true".
     */
    private boolean getBoolean(String key) {
        String value = mMap.get(key);
        return value != null && Boolean.parseBoolean(value);
    }

    /**
     * Returns -1 for an absent key. The constructor always stores updateInterval and nothing
     * removes keys, so getUpdateInterval always gets a parsed value.
     */
    private Long getLong(String key) {
        String value = mMap.get(key);
        return value != null ? Long.parseLong(value) : -1;
    }
}
