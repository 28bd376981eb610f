package com.garlavo.ahl.library.util;

public class ExceptionUtil {

    /** Held by org.json's message when a body that is not JSON (e.g. an HTML page) is parsed. */
    public static final String ERROR_JSON_CONVENT_FAILED = "cannot be converted to JSONObject";

    /** Held by the page the servers return while they are down. */
    public static final String ERROR_SERVER_DOWN_FAILED = "Service Temporarily Unavailable";
}
