package com.garlavo.ahl.library.util;

import android.os.StrictMode;

public class SettingsUtil {

    /**
     * Lifts StrictMode's blocking of network and disk access on the calling thread, so the feed
     * request that follows runs wherever it is called from.
     */
    public static void blockBypass() {
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
    }
}
