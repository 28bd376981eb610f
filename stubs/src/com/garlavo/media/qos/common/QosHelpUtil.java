// Stand-in for the maker's media QoS library (not available): the app type the QoS data carries.
package com.garlavo.media.qos.common;

import android.text.TextUtils;

public class QosHelpUtil {

    /**
     * The configured app type, or "android" when none is configured.
     */
    public static String getAppType(String appType) {
        return TextUtils.isEmpty(appType) ? "android" : appType;
    }
}
