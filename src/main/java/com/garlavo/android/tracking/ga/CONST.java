/*
 * Holds the string and numeric values written into Google Analytics media reports. They are
 * grouped in the nested GA class with package-level access.
 */
package com.garlavo.android.tracking.ga;

public class CONST {

    public static class GA {

        /**
         * Live maps to 0 and VOD to 1, which is the reverse of the isLive boolean.
         * GAMediaCollector.formatStreamType sends them as strings.
         */
        static final int STREAM_TYPE_LIVE = 0;

        static final int STREAM_TYPE_VOD = 1;

        static final String MEDIA_STATUS_LIVE = "LIVE";

        static final String MEDIA_STATUS_VOD = "VOD";

        static final String WINDOWS_MODE_NORMAL = "normal";

        static final String WINDOWS_MODE_FULLSCREEN = "fullscreen";

        static final String SWITCH_TYPE_MANUAL = "1";

        static final String SWITCH_TYPE_AUTO = "0";

        static final String SETTINGS_LIVE_DURATION = "LIVE_DURATION";

        static final String SETTINGS_VOD_DURATION = "VOD_DURATION";

        static final String SETTINGS_VOD_MILESTONES = "VOD_MILESTONES";

        static final String SEPERATOR_DATA = "|";

        /**
         * Backslash-escaped pipe, which matches a literal "|" when used as a regular expression; a
         * bare "|" would mean alternation there.
         */
        static final String SEPERATOR_DATA_FORMATTED = "\\|";
    }
}
