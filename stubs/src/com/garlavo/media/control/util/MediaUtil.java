// Stand-in for the maker's player library (not available): parses the player's per-CDN byte counts.
package com.garlavo.media.control.util;

import com.garlavo.media.control.MultiCDNBytes;

public class MediaUtil {

    /** "cdnA:1000,cdnB:40" gives cdnA 1000 and cdnB 40; null or empty gives an empty array. */
    public static MultiCDNBytes[] parseMultiCDNBytes(String multiCDNBytes) {
        if (multiCDNBytes == null || multiCDNBytes.isEmpty()) {
            return new MultiCDNBytes[0];
        }
        String[] entries = multiCDNBytes.split(",");
        MultiCDNBytes[] ret = new MultiCDNBytes[entries.length];
        for (int i = 0; i < entries.length; i++) {
            int colon = entries[i].lastIndexOf(':');
            ret[i] = new MultiCDNBytes(entries[i].substring(0, colon),
                    Long.parseLong(entries[i].substring(colon + 1)));
        }
        return ret;
    }
}
