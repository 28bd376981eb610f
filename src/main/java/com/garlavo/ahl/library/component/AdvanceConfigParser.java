package com.garlavo.ahl.library.component;

import android.net.Uri;

import com.garlavo.ahl.library.bean.appconfig.AppConfig;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.parser.exception.ParserException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Loads the config feed, a flat JSON object of string params.
 */
public class AdvanceConfigParser {

    /**
     * Fetches the feed with the device id as the "deviceId" query parameter and puts every value
     * of its JSON object into appConfig's params. A body that is not a JSON object throws
     * ParserException.
     */
    public static AppConfig parse(String url, String deviceId, AppConfig appConfig)
            throws ConnectionException, NotFoundException, ParserException {
        String body = HttpDataService.getRemoteData(url + "?deviceId=" + Uri.encode(deviceId));
        try {
            JSONObject json = new JSONObject(body);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                appConfig.getParams().put(key, json.getString(key));
            }
        } catch (JSONException e) {
            throw new ParserException(e);
        }
        return appConfig;
    }
}
