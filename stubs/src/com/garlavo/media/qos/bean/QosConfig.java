// Stand-in for the maker's media QoS library (not available): the QoS settings kept as a map.
package com.garlavo.media.qos.bean;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QosConfig {

    private final Map<String, Object> mMaps = new HashMap<>();

    public QosConfig(Context context) {
    }

    public QosConfig setEnabled(String enabled) {
        return put("enabled", enabled);
    }

    public QosConfig setServerUrl(String serverUrl) {
        return put("serverUrl", serverUrl);
    }

    public QosConfig setSiteID(String siteID) {
        return put("siteID", siteID);
    }

    public QosConfig setAppType(String appType) {
        return put("appType", appType);
    }

    public QosConfig setProductID(String productID) {
        return put("productID", productID);
    }

    public QosConfig setUpdateInterval(String updateInterval) {
        return put("updateInterval", updateInterval);
    }

    public QosConfig put(String key, String value) {
        mMaps.put(key, value);
        return this;
    }

    public Map<String, Object> getMaps() {
        return mMaps;
    }
}
