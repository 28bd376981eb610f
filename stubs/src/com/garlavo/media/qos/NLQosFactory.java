// Stand-in for the maker's media QoS library (not available): keeps the config, logged in debug mode.
package com.garlavo.media.qos;

import android.util.Log;

import com.garlavo.media.qos.bean.QosConfig;

public class NLQosFactory {

    private static boolean sDebugMode;

    private static QosConfig sConfig;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void initialize(QosConfig config) {
        sConfig = config;
        if (sDebugMode) {
            Log.d("NLQos", "initialize " + sConfig.getMaps());
        }
    }
}
