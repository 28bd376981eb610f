/*
 * Static helpers fill the shared parameters of QoS reports and keep session state in
 * SharedPreferences named after the app package. initTrackingParameters adds network type and
 * session ID and rewrites or drops userId. resetSessionIfNeeded marks when the app went to the
 * background, and getSessionID reads that mark to replace a session after 30 minutes away, with
 * both using elapsedRealtime. QoSParamUtil logs each sent event or media map and returns false
 * when the send result is missing or is the undefined-event error map.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;

import java.util.Locale;
import java.util.Map;

class QoSUtil {

    private static final String UNKNOWN = "unknown";
    private static final String NETWORK_CARRIER = "carrier";
    private static final String NETWORK_WIFI = "wifi";

    private static final String KEY_SESSION_ID = "com.garlavo.android.tracking.qos.key.session_id";
    private static final String KEY_FIRST_LAUNCH = "com.garlavo.android.tracking.qos.key.app_version";
    private static final String KEY_RESET_SESSION = "com.garlavo.android.tracking.qos.key.session_reset";

    /**
     * 30 minutes is 1 800 000 ms.
     */
    private static final long SESSION_INVALID_DURATION = 30 * 60 * 1000; // 30 minutes

    public static void initTrackingParameters(Context context, NLTrackingBasicParams params) {
        if (params != null) {
            params.put("_networkType", getNetworkType(context));
            // Passing false keeps the stored ID unless its background mark has expired it.
            params.put("_sessionID", getSessionID(context, false));
            Object obj = params.get("userId");
            if (obj != null) {
                String originalUserID = (String) obj;
                // Each character becomes the hex of its code minus 13 plus its index plus index
                // mod 3, and the parts are joined by "-". Example: "ab" gives 97-13=84 as "54" and
                // 98-13+1+1=87 as "57", so the result is "54-57".
                if (!TextUtils.isEmpty(originalUserID)) {
                    String encryptedUserID = "";
                    int strLength = originalUserID.length();
                    encryptedUserID += fromCharToHexString(originalUserID.charAt(0), 0);
                    for (int i = 1; i < strLength; i++) {
                        encryptedUserID = encryptedUserID + "-" + fromCharToHexString(originalUserID.charAt(i), i);
                    }
                    params.put("userId", encryptedUserID);

                } else {
                    // An empty userId is removed: params is emptied and refilled from the map with
                    // that key taken out.
                    Map<String, Object> map = params.toMap();
                    map.remove("userId");

                    NLTrackingBasicParams filteredParams = new NLTrackingBasicParams();
                    filteredParams.putAll(map);
                    params.clear();
                    params.putAll(filteredParams);
                }
            }
        }
    }

    public static void clearSession(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // Writing null removes the stored ID, so the next getSessionID creates a new one.
            sp.edit().putString(KEY_SESSION_ID, null).apply();
        }
    }

    /**
     * Entering the background stores the time since boot, deep sleep included. Returning within
     * 30 minutes sets the mark back to -1, keeping the session. Otherwise the mark stays, and
     * getSessionID then replaces the session.
     */
    public static void resetSessionIfNeeded(Context context, boolean bEnterBG) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if (bEnterBG) {
                editor.putLong(KEY_RESET_SESSION, SystemClock.elapsedRealtime());
            } else {
                long resetTime = sp.getLong(KEY_RESET_SESSION, -1);
                long current = SystemClock.elapsedRealtime();
                // With no mark, resetTime is -1 and the difference is huge, so -1 is written
                // again. Example: returning after 10 minutes gives 600 000 < 1 800 000, so the
                // mark is cleared and the session is kept.
                if (current - resetTime < SESSION_INVALID_DURATION) {
                    editor.putLong(KEY_RESET_SESSION, -1);
                }
            }
            editor.apply();
        }
    }

    /**
     * Passing reset as true forces a new ID. An existing ID expires once a background mark is set
     * and at least 30 minutes have passed since it, deep sleep included; a new ID also clears the
     * mark.
     */
    public static String getSessionID(Context context, boolean reset) {
        if (context == null) {
            return null;
        }

        if (reset) {
            clearSession(context);
        }

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String sessionID = sp.getString(KEY_SESSION_ID, null);

        // Check session ID expired or not
        if (TextUtils.isEmpty(sessionID)) {
            // A new ID is the current wall-clock time in whole seconds.
            sessionID = String.valueOf(System.currentTimeMillis() / 1000L);
            sp.edit().putString(KEY_SESSION_ID, sessionID).putLong(KEY_RESET_SESSION, -1).apply();
        } else {
            long last = sp.getLong(KEY_RESET_SESSION, -1);
            // The -1 "no mark" value fails last > 0. Example: a mark at 1 000 000 and now at 2 900
            // 000 differ by 1 900 000 ≥ 1 800 000, so the ID is replaced.
            if (last > 0 && SystemClock.elapsedRealtime() - last >= SESSION_INVALID_DURATION) {
                sessionID = String.valueOf(System.currentTimeMillis() / 1000);
                sp.edit()
                        .putString(KEY_SESSION_ID, sessionID)
                        .putLong(KEY_RESET_SESSION, -1).apply();
            }
        }

        return sessionID;
    }

    public static String getNetworkType(Context context) {
        if (context == null) {
            return UNKNOWN;
        }

        String type;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives "unknown", and any active network other than Wi-Fi is reported
        // as "carrier".
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = NETWORK_WIFI;
            } else {
                type = NETWORK_CARRIER;
            }
        } else {
            type = UNKNOWN;
        }
        return type;
    }

    /**
     * Returns true only on the first call that finds no stored flag, and stores the flag then; a
     * null context gives false.
     */
    public static boolean isApplicationFirstLaunch(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String launched = sp.getString(KEY_FIRST_LAUNCH, null);
            if (TextUtils.isEmpty(launched)) {
                sp.edit().putString(KEY_FIRST_LAUNCH, "launched").apply();
                return true;
            }
        }
        return false;
    }

    // -------------[Common]-----------------------------------------------------------------------------------------

    private static String fromCharToHexString(char c, int index) {
        return Integer.toHexString(c - 13 + index + index % 3);
    }

    /**
     * Logs sent QoS payloads under separate tags for events and media, using different key triples
     * to label each one.
     */
    static class QoSParamUtil {

        private static final String[] EVENT_KEYS = {"_trackType", "_trackCategory", "_trackAction"};
        private static final String[] MEDIA_KEYS = {"_mediaStatus", "_mediaType", "_mediaAction"};
        /**
         * Each %1s has a minimum width of 1, so values print unpadded; null values print as
         * "null".
         */
        private static final String TYPE_FORMATS = "[%1s, %2s, %3s]";
        private static final String TAG_EVENT = "QoS_Tracker";
        private static final String TAG_MEDIA = "QoS_MediaTracker";
        private static final String EVENT_UNDEFINED = "EVENTUNDEFINED";

        static boolean checkQoSEvent(Map<String, String> sendResult, Map<String, Object> params) {
            NLTrackerLog.d(TAG_EVENT, "===================================================================");
            boolean result = check(true, sendResult, params);
            NLTrackerLog.d(TAG_EVENT, "===================================================================");
            return result;
        }

        static boolean checkQoSMedia(Map<String, String> sendResult, Map<String, Object> params) {
            NLTrackerLog.d(TAG_MEDIA, "===================================================================");
            boolean result = check(false, sendResult, params);
            NLTrackerLog.d(TAG_MEDIA, "===================================================================");
            return result;
        }

        private static boolean check(boolean isEvent, Map<String, String> sendResult, Map<String, Object> params) {
            boolean ret;
            String tag = isEvent ? TAG_EVENT : TAG_MEDIA;
            String[] data = isEvent ? EVENT_KEYS : MEDIA_KEYS;
            // A null or empty result or parameter map is logged as an error and counts as failed.
            if (sendResult != null && sendResult.size() != 0 && params != null && params.size() != 0) {

                // Exactly two entries with errorCode EVENTUNDEFINED match the map getHashMap
                // returns when no media is open, so the send is logged as failed.
                if (sendResult.size() == 2 && EVENT_UNDEFINED.equalsIgnoreCase(sendResult.get("errorCode"))) {
                    String msg = String.format(TYPE_FORMATS, params.get(data[0]), params.get(data[1]),
                            params.get(data[2]));
                    NLTrackerLog.w(tag, msg.toLowerCase(Locale.US) + " [FAILED]");
                    ret = false;
                } else {
                    String msg = String.format(TYPE_FORMATS, params.get(data[0]), params.get(data[1]),
                            params.get(data[2]));
                    NLTrackerLog.i(tag, msg.toLowerCase(Locale.US));
                    // On success the full parameter map is logged after its lowercased type label.
                    NLTrackerLog.i(tag, params.toString());
                    ret = true;
                }
            } else {
                NLTrackerLog.e(tag, "HashMap<?, ?> result or params is NULL!");
                ret = false;
            }
            return ret;
        }
    }
}
