// Stand-in for the maker's player library (not available): the player's last error.
package com.garlavo.media.control;

public class MediaError {

    public final int what;
    public final int extra;
    public final String message;

    public MediaError(int what, int extra, String message) {
        this.what = what;
        this.extra = extra;
        this.message = message;
    }
}
