// Stand-in for the maker's player library (not available): the bitrate value type the trackers read.
package com.garlavo.media.core;

public class DataType {

    public static class IdBitrate {
        /** In bits per second. */
        public int bitrate;
    }
}
