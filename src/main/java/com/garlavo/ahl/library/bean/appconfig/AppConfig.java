package com.garlavo.ahl.library.bean.appconfig;

import java.util.HashMap;

/**
 * The config feed's values, as flat string params.
 */
public class AppConfig {

    private final HashMap<String, String> mParams = new HashMap<String, String>();

    public HashMap<String, String> getParams() {
        return mParams;
    }
}
