// Stand-in for the maker's player library (not available): the player's settings the trackers read.
package com.garlavo.media.control;

public class MediaConfigurator {

    private final int mDefaultBandwidth;

    MediaConfigurator(int defaultBandwidth) {
        mDefaultBandwidth = defaultBandwidth;
    }

    /** The bitrate to start with, in bits per second; 0 lets the player choose. */
    public int getDefaultBandwidth() {
        return mDefaultBandwidth;
    }
}
