package com.garlavo.ahl.library.util;

import android.text.TextUtils;

import com.garlavo.android.framework.application.config.ConfigManager;

public class FeedUtil {

    /**
     * True when the feed body is the geo-block page: it holds the config's geoBlockCheckMsg. A
     * null body (the download failed) is not one.
     */
    public static boolean isGEO(String body) {
        String blockMsg = ConfigManager.getValue("geoBlockCheckMsg");
        return body != null && !TextUtils.isEmpty(blockMsg) && body.contains(blockMsg);
    }
}
