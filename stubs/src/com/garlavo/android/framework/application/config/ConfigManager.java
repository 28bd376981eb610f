// Stand-in for the maker's framework library (not available): app params and tab groups from assets/config/app_config.json, plus params put at run time.
package com.garlavo.android.framework.application.config;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ConfigManager {
    private static final HashMap<String, String> sParams = new HashMap<>();
    private static JSONObject sTabs = new JSONObject();
    private static boolean sLoaded;

    /**
     * Loads {"settings":{name:value,...},"tabs":{group:[{"id","text","page"},...]}} once per
     * process; the settings become params.
     */
    public static synchronized void init(Context context) {
        if (sLoaded) {
            return;
        }
        try (InputStream in = context.getAssets().open("config/app_config.json")) {
            JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject settings = config.getJSONObject("settings");
            for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                String key = keys.next();
                sParams.put(key, settings.getString(key));
            }
            sTabs = config.getJSONObject("tabs");
            sLoaded = true;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot load assets/config/app_config.json", e);
        }
    }

    public static String getValue(String key) {
        return sParams.get(key);
    }

    public static void putParam(String key, String value) {
        sParams.put(key, value);
    }

    /** The params map itself. */
    public static HashMap<String, String> getParams() {
        return sParams;
    }

    /** New Tab objects for the group, in config order (a missing key gives null); an unknown group gives an empty list. */
    public static ArrayList<Tab> getTabs(String group) {
        ArrayList<Tab> tabs = new ArrayList<>();
        JSONArray items = sTabs.optJSONArray(group);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject tab = items.optJSONObject(i);
            tabs.add(new Tab(tab.optString("id", null), tab.optString("text", null), tab.optString("page", null)));
        }
        return tabs;
    }
}
