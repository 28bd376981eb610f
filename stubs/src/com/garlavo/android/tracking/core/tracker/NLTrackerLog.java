// Stand-in for the maker's tracking core (not available): the trackers' log, written to android.util.Log.
package com.garlavo.android.tracking.core.tracker;

import android.util.Log;

public class NLTrackerLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
