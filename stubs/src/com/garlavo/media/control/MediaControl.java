// Stand-in for the maker's player library (not available): what trackers may ask the player.
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

import java.util.Map;

public interface MediaControl {

    MediaRequest getMediaRequest();

    boolean isLive();

    /** In milliseconds. */
    long getDuration();

    /** In milliseconds. */
    long getCurrentPosition();

    boolean isFullScreen();

    DataType.IdBitrate getCurrentBitrate();

    int getDropFrameCount();

    /** "cdnA:1000,cdnB:40", see MediaUtil.parseMultiCDNBytes. */
    String getMultiCDNBytesString();

    MediaError getLastError();

    long getBandwidth();

    MediaConfigurator getConfigurator();

    Map<String, String> getCodecInformation();
}
