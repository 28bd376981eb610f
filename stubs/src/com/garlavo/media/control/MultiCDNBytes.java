// Stand-in for the maker's player library (not available): bytes loaded from one CDN.
package com.garlavo.media.control;

public class MultiCDNBytes {

    public final String cdnName;
    public final long bytesLoaded;

    public MultiCDNBytes(String cdnName, long bytesLoaded) {
        this.cdnName = cdnName;
        this.bytesLoaded = bytesLoaded;
    }
}
