package com.garlavo.ahl;

/**
 * App-wide key names. Extras.key() namespaces them for intents and broadcasts.
 */
public interface K {

    interface BROADCAST {
        String ACTION_ACCOUNT_SESSION_TIME_OUT = "ACTION_ACCOUNT_SESSION_TIME_OUT";
    }

    interface VIDEO {
        String VIDEO_REQUEST = "VIDEO_REQUEST";
        String VIDEO_ISAUTOPLAY = "VIDEO_ISAUTOPLAY";
    }
}
