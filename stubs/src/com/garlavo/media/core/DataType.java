// Stand-in for the maker's player library (not available): the bitrate value type the trackers read.
package com.garlavo.media.core;

public class DataType {

    public static class IdBitrate {
        public int id;
        /** In bits per second. */
        public int bitrate;

        public IdBitrate(int id, int bitrate) {
            this.id = id;
            this.bitrate = bitrate;
        }
    }
}
