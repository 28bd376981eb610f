/*
 * Turns media player callbacks and periodic samples into string-keyed tracking parameters for one
 * player. The media* methods move a status code through open, playing, paused, reset, complete,
 * error and stop states and stamp uptime timestamps. collect() samples the player's live flag,
 * window mode, bitrate, dropped frames and position. getTrackingParams and getCDNBytes then build
 * report maps from that state. mediaOpened must come first, because before it the status is
 * unknown and the parameter map is empty. A reset stores one snapshot of each map, which the next
 * matching call returns instead of fresh data.
 */
package com.garlavo.android.tracking.ga;

import android.os.SystemClock;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaError;
import com.garlavo.media.control.MultiCDNBytes;
import com.garlavo.media.control.util.MediaUtil;
import com.garlavo.media.core.DataType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class GAMediaCollector {

    private static final String TAG = "GA_MediaCollector";

    /**
     * Status moves only through the media* methods. OPEN has no case in getHashMap, so it falls to
     * the logged default and gets no _mediaAction.
     */
    private static final int MEDIA_STATUS_UNKNOWN = 0;
    private static final int MEDIA_STATUS_OPEN = 1;
    private static final int MEDIA_STATUS_PLAYING = 2;
    private static final int MEDIA_STATUS_STOP = 3;
    private static final int MEDIA_STATUS_COMPLETE = 4;
    private static final int MEDIA_STATUS_ERROR = 5;
    private static final int MEDIA_STATUS_RESET = 6;
    private static final int MEDIA_STATUS_PAUSED = 7;

    /**
     * Both divisors truncate: 125900 ms gives 125 s, and a bitrate of 2500000 gives 2500.
     */
    private static final long MILL_SEC = 1000;
    private static final int BITRATE_KBPS = 1000;

    private MediaControl mMediaPlayer;

    /**
     * A fresh UUID on each mediaOpened; null before the first open.
     */
    private String mViewID;
    /**
     * Incremented by every makeCommonParams call and not reset by clear, so message numbers keep
     * counting across media opens.
     */
    private int mMsgID;
    private int mCurrentBitrate;
    private int mDefaultBitrate;
    /**
     * mDropCount is the number of frames dropped since the previous collect(), and mLastDropCount
     * is the player's running total at that sample.
     */
    private int mDropCount;
    private int mLastDropCount;
    private long mCurrentPosition;
    private int mDuration;

    /**
     * Initialized once mMediaPlayer is prepared.
     */
    private String mPlayerInfo;
    private boolean mLiveStream;
    private int mPlayerStatus;
    private long mOpenMediaTimestamp;
    private long mPrepareMediaTimestamp;
    private boolean mFullScreenMode;
    private boolean mBitrateManual;
    /**
     * mPausedDuration totals finished pauses in ms since the last open. mPausedTimeStamp is the
     * start of the current pause and is 0 when none is open.
     */
    private long mPausedDuration;
    private long mPausedTimeStamp;
    /**
     * Snapshots taken by mediaReset, each handed out once and then nulled.
     */
    private HashMap<String, String> mResetBytesData;
    private HashMap<String, Object> mResetMapData;
    /**
     * Raw CDN string from the previous getCDNBytes call, used as the baseline for byte deltas.
     */
    private String mMultiCDNBytes;

    public GAMediaCollector(MediaControl player) {
        mMediaPlayer = player;
        mPlayerStatus = MEDIA_STATUS_UNKNOWN;
        mDefaultBitrate = getDefaultBitrate(player);
        // Manual only if the configurator's default bandwidth is at least 1000: 500 divides down
        // to 0, which counts as automatic.
        mBitrateManual = mDefaultBitrate > 0;
    }

    public void mediaOpened() {
        // Resets timestamps, drop counts, the CDN baseline and any reset snapshot so the previous
        // media's values do not leak into the new view ID.
        clear();
        mPlayerStatus = MEDIA_STATUS_OPEN;
        mViewID = generateViewID();
        mOpenMediaTimestamp = SystemClock.uptimeMillis();

        NLTrackerLog.v(TAG, "mediaOpen at [" + mOpenMediaTimestamp / MILL_SEC + "]");
    }

    public void mediaPrepared() {
        // The reset flag is read before status is overwritten.
        final boolean reset = mPlayerStatus == MEDIA_STATUS_RESET;
        mPlayerStatus = MEDIA_STATUS_PLAYING;
        mLiveStream = mMediaPlayer.isLive();

        // After a reset, the first prepare's timestamp, duration and player info are kept, so
        // startup and watched time still measure from the first prepare. A zero timestamp means no
        // prepare has happened yet, so one is taken anyway.
        if (!reset || mPrepareMediaTimestamp == 0) {
            mPrepareMediaTimestamp = SystemClock.uptimeMillis();
            mDuration = getDuration(mMediaPlayer, mLiveStream);
            mPlayerInfo = getPlayerInfo(mMediaPlayer);
            NLTrackerLog.v(TAG, "mediaPrepared at [" + mPrepareMediaTimestamp / MILL_SEC + "]");
        }

        // If mediaOpened never ran, the open timestamp is 0 and this logs the whole uptime; the
        // value is only logged.
        long startupTime = (mPrepareMediaTimestamp - mOpenMediaTimestamp) / MILL_SEC;
        NLTrackerLog.v(TAG, "mediaStartupTime [" + startupTime + "s]");
        NLTrackerLog.i(TAG, "media type:[" + (mLiveStream ? "live" : "vod") + "]");
    }

    public void mediaComplete() {
        mPlayerStatus = MEDIA_STATUS_COMPLETE;
        NLTrackerLog.v(TAG, "mediaComplete");
    }

    public void mediaRelease() {
        mPlayerStatus = MEDIA_STATUS_STOP;
        NLTrackerLog.v(TAG, "mediaRelease");
    }

    public void mediaError() {
        mPlayerStatus = MEDIA_STATUS_ERROR;
        NLTrackerLog.v(TAG, "mediaError");
    }

    public void mediaReset() {
        mPlayerStatus = MEDIA_STATUS_RESET;

        NLTrackerLog.v(TAG, "mediaReset");

        // Snapshots the params and CDN bytes at reset time. The next getHashMap/getCDNBytes
        // returns them once. Clearing mMultiCDNBytes makes the following delta start from zero.
        mResetMapData = getHashMap();
        mResetBytesData = getCDNBytes();
        mMultiCDNBytes = null;
    }

    public void mediaPaused() {
        if (mPlayerStatus == MEDIA_STATUS_PLAYING) {
            mPlayerStatus = MEDIA_STATUS_PAUSED;
        }

        // The pause start is recorded even when status was not PLAYING; in that case mediaResume
        // ignores it and the next pause overwrites it.
        mPausedTimeStamp = SystemClock.uptimeMillis();
        NLTrackerLog.v(TAG, "mediaPaused:[" + mPausedTimeStamp + "]");
    }

    public void mediaResume() {
        if (mPlayerStatus == MEDIA_STATUS_PAUSED) {
            mPlayerStatus = MEDIA_STATUS_PLAYING;

            // A missing pause start makes the pause count as zero length.
            if (mPausedTimeStamp == 0) {
                mPausedTimeStamp = SystemClock.uptimeMillis();
            }
            // Example: paused at 50000 ms and resumed at 53000 ms adds 3000 ms.
            mPausedDuration += SystemClock.uptimeMillis() - mPausedTimeStamp;
            mPausedTimeStamp = 0;

            NLTrackerLog.v(TAG, "mediaResume:[" + SystemClock.uptimeMillis() + "] [" + mPausedDuration / MILL_SEC + "s]");
        }
    }

    public void switchBitrate(DataType.IdBitrate bitrate) {
        // A null bitrate or one of 0 counts as an automatic switch.
        mBitrateManual = bitrate != null && bitrate.bitrate > 0;
        NLTrackerLog.v(TAG, "switchBitrate " + (bitrate != null ? bitrate.bitrate / BITRATE_KBPS : ""));
    }

    public void collect() {
        if (mMediaPlayer != null) {
            boolean isLive = mMediaPlayer.isLive();
            // The live flag is re-read on each sample; a change from the prepared value is logged
            // and adopted.
            if (mLiveStream != isLive) {
                NLTrackerLog.e(TAG, "mMediaPlayer.isLive =[" + isLive + "]");
                mLiveStream = isLive;
            }

            mFullScreenMode = mMediaPlayer.isFullScreen();

            mCurrentBitrate = getBitrate(mMediaPlayer, mDefaultBitrate);

            // Example: last total 10 and now 14 gives 4. If the total drops, say to 3, the delta
            // is reported as 0 and the baseline goes to 0, so a next total of 5 gives 5.
            int dropCount = mMediaPlayer.getDropFrameCount();
            mDropCount = dropCount - mLastDropCount;
            mLastDropCount = dropCount;
            if (mDropCount < 0) {
                mDropCount = 0;
                mLastDropCount = 0;
            }

            // Before prepare, a live position comes out as 0 because the reference time is now.
            long prepareTime = mPrepareMediaTimestamp;
            if (prepareTime == 0) {
                prepareTime = SystemClock.uptimeMillis();
            }
            mCurrentPosition = getCurrentPosition(mMediaPlayer, mLiveStream, prepareTime);
        }
    }

    /**
     * Each call, except one that serves a reset snapshot, runs collect() and increments the
     * message ID, so it also advances the drop-frame baseline.
     */
    public NLTrackingMediaParams getTrackingParams() {
        NLTrackingMediaParams params = new NLTrackingMediaParams();
        params.putAll(getHashMap());
        return params;
    }

    private HashMap<String, Object> getHashMap() {
        HashMap<String, Object> data;
        if (mPlayerStatus == MEDIA_STATUS_UNKNOWN || mMediaPlayer == null) {
            data = new HashMap<>();
        } else {
            // A snapshot skips collect(), and its _mediaAction comes from the status now. Example:
            // the snapshot was built while status was RESET, so it holds no action, and served
            // after mediaPrepared it gets START.
            if (mResetMapData != null) {
                data = new HashMap<>(mResetMapData);
                mResetMapData = null;
            } else {
                collect();
                data = makeCommonParams();
            }

            switch (mPlayerStatus) {
                case MEDIA_STATUS_STOP:
                    data.put("_mediaAction", "QUIT");
                    break;
                case MEDIA_STATUS_COMPLETE:
                    data.put("_mediaAction", "COMPLETE");
                    break;
                case MEDIA_STATUS_ERROR: {
                    data.put("_mediaAction", "ERROR");
                    if (mMediaPlayer != null) {
                        MediaError error = mMediaPlayer.getLastError();
                        // With no recorded error the map gets "-1" and "UNKNOWN".
                        data.put("errorCode", error != null ? error.what : "-1");
                        data.put("errorMsg", error != null ? error.message : "UNKNOWN");
                    }
                }
                break;
                case MEDIA_STATUS_RESET:
                    break;
                // Playing and paused both report START; the pause shows only in _watchedTime.
                case MEDIA_STATUS_PLAYING:
                case MEDIA_STATUS_PAUSED:
                    data.put("_mediaAction", "START");
                    break;
                default:
                    NLTrackerLog.e(TAG, "mediaPlayStatus is error!");
                    break;
            }
        }
        return data;
    }

    /**
     * Not gated on status, so it reads the player even before mediaOpened.
     */
    public HashMap<String, String> getCDNBytes() {
        HashMap<String, String> cdnBytes;
        if (mResetBytesData != null) {
            cdnBytes = new HashMap<>(mResetBytesData);
            mResetBytesData = null;
        } else {
            cdnBytes = new HashMap<>();

            String bytes = mMediaPlayer.getMultiCDNBytesString();
            if (!TextUtils.isEmpty(bytes)) {
                parseCDNBytes(cdnBytes, bytes, mMultiCDNBytes);
            }
            // The baseline is replaced even by an empty reading, so the next delta is measured
            // from that reading.
            mMultiCDNBytes = bytes;
        }
        return cdnBytes;
    }

    /**
     * Every value is a string except _watchedTime, which is stored as a long. The message ID is
     * post-incremented, so the first message is 0.
     */
    private HashMap<String, Object> makeCommonParams() {
        HashMap<String, Object> data = new HashMap<>();

        data.put("_viewID", mViewID);
        data.put("_msgID", String.valueOf(mMsgID++));
        data.put("_startupTime", String.valueOf(getStartupTime(mPrepareMediaTimestamp, mOpenMediaTimestamp)));
        data.put("_playTime", String.valueOf(mCurrentPosition));
        data.put("_streamLength", String.valueOf(mDuration));
        data.put("_bitrate", String.valueOf(mCurrentBitrate));
        data.put("_dropFrameCount", String.valueOf(mDropCount));
        data.put("streamType", formatStreamType(mLiveStream));
        data.put("_mediaStatus", formatMediaStatus(mLiveStream));
        data.put("_windowMode", formatWindowMode(mFullScreenMode));
        data.put("_switchMethod", mBitrateManual ? CONST.GA.SWITCH_TYPE_MANUAL : CONST.GA.SWITCH_TYPE_AUTO);
        data.put("player", mPlayerInfo);
        data.put("playerVersion", "6.0225-1");
        data.put("_bandwidth", String.valueOf(mMediaPlayer.getBandwidth()));

        // The accumulated pauses are subtracted, and while paused the ongoing pause too. Example:
        // prepared 100000 ms ago with 20000 ms paused gives 80. Before prepare it is 0.
        long prepareTime = mPrepareMediaTimestamp > 0 ? mPrepareMediaTimestamp : SystemClock.uptimeMillis();
        if (mPlayerStatus == MEDIA_STATUS_PAUSED) {
            long tempPausedDuration = 0;
            if (mPausedTimeStamp > 0) {
                tempPausedDuration = SystemClock.uptimeMillis() - mPausedTimeStamp;
            }
            data.put("_watchedTime", (SystemClock.uptimeMillis() - prepareTime - mPausedDuration - tempPausedDuration) / MILL_SEC);
        } else {
            data.put("_watchedTime", (SystemClock.uptimeMillis() - prepareTime - mPausedDuration) / MILL_SEC);
        }

        return data;
    }

    /**
     * View ID, message ID, status, duration, player info and the manual-bitrate flag are left as
     * they are; the default bitrate is re-read from the configurator.
     */
    private void clear() {
        mCurrentBitrate = 0;
        mDefaultBitrate = getDefaultBitrate(mMediaPlayer);
        mOpenMediaTimestamp = 0;
        mPrepareMediaTimestamp = 0;
        mDropCount = 0;
        mLastDropCount = 0;
        mPausedDuration = 0;
        mPausedTimeStamp = 0;
        mMultiCDNBytes = null;
        mResetMapData = null;
        mResetBytesData = null;
    }

    /**
     * Example: current A=500, B=200 and old A=300 give cdnName "A|B", bytesLoaded "500|200" and
     * bytesLoadedDelta "200|200". Order follows the current string, and a CDN absent from the old
     * one reports its full total as the delta.
     */
    private static void parseCDNBytes(HashMap<String, String> data, String cdnBytesStr, String oldCDNBytesStr) {
        MultiCDNBytes[] multiCDNBytes = MediaUtil.parseMultiCDNBytes(cdnBytesStr);
        MultiCDNBytes[] oldMultiCDNBytes = MediaUtil.parseMultiCDNBytes(oldCDNBytesStr);

        StringBuilder cdn = new StringBuilder();
        StringBuilder bytes = new StringBuilder();
        StringBuilder bytesDelta = new StringBuilder();
        for (int i = 0; i < multiCDNBytes.length; i++) {
            MultiCDNBytes item = multiCDNBytes[i];
            long oldBytesLoaded = findCDNBytes(oldMultiCDNBytes, item.cdnName);
            cdn.append(item.cdnName);
            bytes.append(String.valueOf(item.bytesLoaded));
            bytesDelta.append(String.valueOf(item.bytesLoaded - oldBytesLoaded));

            if (i < multiCDNBytes.length - 1) {
                cdn.append(CONST.GA.SEPERATOR_DATA);
                bytes.append(CONST.GA.SEPERATOR_DATA);
                bytesDelta.append(CONST.GA.SEPERATOR_DATA);
            }
        }
        data.put("cdnName", cdn.toString());
        data.put("bytesLoaded", bytes.toString());
        data.put("bytesLoadedDelta", bytesDelta.toString());
    }

    /**
     * Returns the first match by name, or 0 when the array is null or has no match.
     */
    private static long findCDNBytes(MultiCDNBytes[] multiCDNBytes, String cdn) {
        if (multiCDNBytes != null) {
            for (MultiCDNBytes item : multiCDNBytes) {
                if (cdn.equals(item.cdnName)) {
                    return item.bytesLoaded;
                }
            }
        }
        return 0;
    }

    private static long getCurrentPosition(MediaControl mediaPlayer, boolean isLive, long prepareMediaTimestamp) {
        // A live position is seconds since prepare with pauses not subtracted; VOD uses the player
        // position.
        return isLive ? ((SystemClock.uptimeMillis() - prepareMediaTimestamp) / MILL_SEC) : mediaPlayer.getCurrentPosition() / MILL_SEC;
    }

    /**
     * Values outside 0 to 300 s are logged. Negatives become 0, for example prepare 0 and open
     * 5000 gives -5 and then 0, while values above 300 are still returned.
     */
    private static long getStartupTime(long prepareMediaTimestamp, long openMediaTimestamp) {
        long startupTime = (prepareMediaTimestamp - openMediaTimestamp) / MILL_SEC;
        if (startupTime < 0 || startupTime > 300) {
            NLTrackerLog.e(TAG, "getStartupTime: " + startupTime);
        }
        return Math.max(startupTime, 0);
    }

    private static int getDuration(MediaControl mediaPlayer, boolean isLive) {
        // Live streams report -1 as length.
        return isLive ? -1 : (int) (mediaPlayer.getDuration() / MILL_SEC);
    }

    private static int getBitrate(MediaControl mediaPlayer, int defaultBitrate) {
        DataType.IdBitrate iBitrate = mediaPlayer.getCurrentBitrate();
        // Falls back to the configured default when the player reports no current bitrate.
        return iBitrate != null ? iBitrate.bitrate / BITRATE_KBPS : defaultBitrate;
    }

    private static int getDefaultBitrate(MediaControl mediaPlayer) {
        if (mediaPlayer != null) {
            MediaConfigurator config = mediaPlayer.getConfigurator();
            if (config != null) {
                // Returns 0 when there is no player or configurator.
                return config.getDefaultBandwidth() / BITRATE_KBPS;
            }
        }
        return 0;
    }

    private static String getPlayerInfo(MediaControl mediaPlayer) {
        if (mediaPlayer != null) {
            Map<String, String> info = mediaPlayer.getCodecInformation();
            if (info != null) {
                // The codec map's toString, for example "{k=v}"; "UNKNOWN" when there is no player
                // or no map.
                return info.toString();
            }
        }
        return "UNKNOWN";

    }

    ///////////////////////////////////////////////////////////////////////////
    // Static Methods
    ///////////////////////////////////////////////////////////////////////////
    public static String generateViewID() {
        return UUID.randomUUID().toString();
    }

    public static String formatWindowMode(boolean fullscreen) {
        return fullscreen ? CONST.GA.WINDOWS_MODE_FULLSCREEN : CONST.GA.WINDOWS_MODE_NORMAL;
    }

    public static String formatStreamType(boolean isLive) {
        return String.valueOf(isLive ? CONST.GA.STREAM_TYPE_LIVE : CONST.GA.STREAM_TYPE_VOD);
    }

    public static String formatMediaStatus(boolean isLive) {
        return isLive ? CONST.GA.MEDIA_STATUS_LIVE : CONST.GA.MEDIA_STATUS_VOD;
    }
}
