/*
 * Gathers quality-of-service readings for one media playback and turns them into string-keyed
 * report maps. Player lifecycle callbacks (open, prepared, pause, resume, reset, complete,
 * release, error) move an internal status and record uptime timestamps. collect reads live values
 * such as bitrate, dropped frames and position from the MediaControl. getHashMap builds the event
 * map from those fields and tags it with a _mediaAction picked from the status, while getCDNBytes
 * reports per-CDN byte totals and their change since the previous call. mediaOpened should come
 * first: before it the status is unknown and getHashMap returns only an error map.
 */
package com.garlavo.android.tracking.qos;

import android.os.SystemClock;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.tracker.NLTrackerLog;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaError;
import com.garlavo.media.control.MultiCDNBytes;
import com.garlavo.media.control.util.MediaUtil;
import com.garlavo.media.core.DataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class QoSMediaCollector {

    private static final long MILL_SEC = 1000;

    private static final String TAG = "QoS_MediaCollector";
    private static final String MEDIA_STATUS_LIVE = "LIVE";
    private static final String MEDIA_STATUS_VOD = "VOD";
    private static final String SWITCH_TYPE_MANUAL = "1";
    private static final String SWITCH_TYPE_AUTO = "0";
    private static final String WINDOWS_MODE_FULLSCREEN = "fullscreen";
    private static final String WINDOWS_MODE_NORMAL = "normal";

    private static final int MEDIA_STATUS_UNKNOWN = 0;
    private static final int MEDIA_STATUS_OPEN = 1;
    private static final int MEDIA_STATUS_PLAYING = 2;
    private static final int MEDIA_STATUS_STOP = 3;
    private static final int MEDIA_STATUS_COMPLETE = 4;
    private static final int MEDIA_STATUS_ERROR = 5;
    private static final int MEDIA_STATUS_RESET = 6;
    private static final int MEDIA_STATUS_PAUSED = 7;

    private static final int STREAM_TYPE_LIVE = 0;
    private static final int STREAM_TYPE_VOD = 1;

    /**
     * Divisor that turns bits per second into kilobits per second, for both the current bitrate
     * and the configured default bandwidth.
     */
    private static final int BITRATE_KBPS = 1000;

    /**
     * Upper bound of 300 000 ms (five minutes) that getStartupTime clamps reported startup times
     * to.
     */
    private static final long MAX_STARTUP_TIME = 5 * 60 * 1000;

    private static final long MIN_STARTUP_TIME = 0;
    /**
     * Joins list entries into one string, so two buffering times of 120 and 340 ms become
     * "120|340".
     */
    public static final String SEPERATOR_DATA = "|";

    private MediaControl mMediaPlayer;
    private String mViewID;
    private long mStartupTime;
    private int mCurrentBitrate;
    private int mPlayerStatus = MEDIA_STATUS_UNKNOWN;
    private int mMsgID;
    /**
     * Uptime in ms of the first prepare after open. Zero means not yet prepared; watched time and
     * live position then use the current uptime instead, which gives zero.
     */
    private long mPrepareMediaTimestamp;
    private long mCurrentPosition;
    /**
     * Stream length in whole seconds, or -1 for live streams.
     */
    private int mDuration;
    private boolean mLiveStream;
    private boolean mBitrateManual;
    private int mDefaultBitrate;
    private boolean mFullScreenMode;
    /**
     * Frames dropped since the previous collect; mLastDropCount holds the player's raw counter
     * from that call as the baseline.
     */
    private int mDropCount;
    private int mLastDropCount;
    /**
     * Uptime when the current pause began, or 0 when not paused; mPausedDuration sums all finished
     * pauses in ms.
     */
    private long mPausedTimeStamp;
    private long mPausedDuration;
    private String mPlayerInfo;

    /**
     * Raw CDN bytes string from the previous fresh getCDNBytes, used as the baseline for deltas.
     */
    private String mMultiCDNBytes;
    /**
     * Buffering durations in ms gathered since the last map that carried them.
     */
    private List<Long> mBufferList;

    /**
     * One-shot snapshots taken by mediaReset and handed out by the next getHashMap and
     * getCDNBytes.
     */
    private HashMap<String, Object> mResetMapData;
    private HashMap<String, String> mResetBytesData;

    public QoSMediaCollector(MediaControl player) {
        mMediaPlayer = player;
        mPlayerStatus = MEDIA_STATUS_UNKNOWN;
        // The default bitrate is in kbps and stands in whenever the player reports no current
        // bitrate. A positive default counts as a manual choice until switchBitrate says
        // otherwise.
        mDefaultBitrate = getDefaultBitrate(player);
        mBitrateManual = mDefaultBitrate > 0;
        mBufferList = new ArrayList<>();
    }

    public synchronized void mediaOpened() {
        // clear leaves mMsgID and mBufferList alone, so message IDs keep rising across media
        // opened on the same collector.
        clear();
        mPlayerStatus = MEDIA_STATUS_OPEN;
        // A fresh random view ID groups every report of this playback.
        mViewID = UUID.randomUUID().toString();
        NLTrackerLog.i(TAG, "mediaOpen [" + SystemClock.uptimeMillis() + "]");
    }

    public synchronized void mediaPrepared(long startupTime) {
        // A prepare right after mediaReset is treated as a resume after seeking. It keeps the
        // first prepare time, duration and player info, unless no prepare has happened since open.
        boolean seeking = mPlayerStatus == MEDIA_STATUS_RESET;
        mPlayerStatus = MEDIA_STATUS_PLAYING;
        mLiveStream = mMediaPlayer.isLive();
        if (!seeking || mPrepareMediaTimestamp == 0) {
            mPrepareMediaTimestamp = SystemClock.uptimeMillis();
            mDuration = getDuration(mMediaPlayer, mLiveStream);
            mPlayerInfo = getPlayerInfo(mMediaPlayer);
            NLTrackerLog.i(TAG, "mediaPrepared [" + mPrepareMediaTimestamp + "]");
        }
        // The startup time is replaced on every prepare, including those that follow a reset.
        mStartupTime = startupTime;
        NLTrackerLog.i(TAG, "mediaStartupTime [" + startupTime + "ms]");
        NLTrackerLog.i(TAG, "mediaType [" + (mLiveStream ? MEDIA_STATUS_LIVE : MEDIA_STATUS_VOD) + "]");
    }

    public synchronized void mediaComplete() {
        mPlayerStatus = MEDIA_STATUS_COMPLETE;
        NLTrackerLog.i(TAG, "mediaComplete");
    }

    public synchronized void mediaRelease() {
        mPlayerStatus = MEDIA_STATUS_STOP;
        NLTrackerLog.i(TAG, "mediaRelease");
    }

    public synchronized void mediaError() {
        mPlayerStatus = MEDIA_STATUS_ERROR;
        NLTrackerLog.i(TAG, "mediaError");
    }

    /**
     * Snapshots the event map and CDN bytes at the moment of reset, while the status is RESET, so
     * the snapshot carries no _mediaAction. The next getHashMap and getCDNBytes return these
     * snapshots once instead of fresh values. Clearing mMultiCDNBytes afterwards makes the next
     * fresh delta count from zero.
     */
    public synchronized void mediaReset() {
        mPlayerStatus = MEDIA_STATUS_RESET;
        NLTrackerLog.i(TAG, "mediaReset");
        mResetMapData = getHashMap();
        mResetBytesData = getCDNBytes();
        mMultiCDNBytes = null;
    }

    public synchronized void mediaPaused() {
        // Only PLAYING moves to PAUSED, but the pause time is stored in every state, for example
        // during RESET.
        if (mPlayerStatus == MEDIA_STATUS_PLAYING) {
            mPlayerStatus = MEDIA_STATUS_PAUSED;
        }
        mPausedTimeStamp = SystemClock.uptimeMillis();
        NLTrackerLog.i(TAG, "mediaPaused [" + mPausedTimeStamp + "]");
    }

    public synchronized void mediaResume() {
        if (mPlayerStatus == MEDIA_STATUS_PAUSED) {
            mPlayerStatus = MEDIA_STATUS_PLAYING;
            // A zero timestamp would add the whole uptime, so it is replaced by now, which makes
            // the pause zero long. Example: paused at 10 000 and resumed at 25 000 adds 15 000 ms.
            if (mPausedTimeStamp == 0) {
                mPausedTimeStamp = SystemClock.uptimeMillis();
            }
            mPausedDuration += SystemClock.uptimeMillis() - mPausedTimeStamp;
            mPausedTimeStamp = 0;
            NLTrackerLog.i(TAG, "mediaResume [" + SystemClock.uptimeMillis() + "] [" + (mPausedDuration / MILL_SEC) + "s]");
        }
    }

    public synchronized void switchBitrate(DataType.IdBitrate bitrate) {
        // A null or zero bitrate means automatic switching.
        mBitrateManual = bitrate != null && bitrate.bitrate > 0;
        NLTrackerLog.i(TAG, "switchBitrate [" + ((bitrate != null) ? bitrate.bitrate / BITRATE_KBPS : 0) + "kbps]");
    }

    public synchronized void trackOnBufferTime(long bufferTime) {
        mBufferList.add(bufferTime);
        NLTrackerLog.i(TAG, "buffering [" + bufferTime + "ms]");
    }

    /**
     * Refreshes the cached player readings. getHashMap calls it before building a fresh map;
     * without a player it changes nothing.
     */
    public void collect() {
        if (mMediaPlayer != null) {
            boolean isLive = mMediaPlayer.isLive();
            if (mLiveStream != isLive) {
                NLTrackerLog.e(TAG, "MediaPlayer isLive [" + isLive + "]");
                mLiveStream = isLive;
            }

            mFullScreenMode = mMediaPlayer.isFullScreen();
            mCurrentBitrate = getBitrate(mMediaPlayer, mDefaultBitrate);
            int dropFrameCount = mMediaPlayer.getDropFrameCount();
            // Example: counter 50, previous 30 gives 20 dropped. If the counter falls, say from 50
            // to 5, the delta is clamped to 0 and the baseline reset, so the next reading of 8
            // counts as 8.
            mDropCount = dropFrameCount - mLastDropCount;
            mLastDropCount = dropFrameCount;
            if (mDropCount < 0) {
                mDropCount = 0;
                mLastDropCount = 0;
            }
            // For live streams the position is seconds since prepare, so an unprepared session
            // uses now and reports 0.
            long prepareTimestamp = mPrepareMediaTimestamp;
            if (prepareTimestamp == 0) {
                prepareTimestamp = SystemClock.uptimeMillis();
            }
            mCurrentPosition = getCurrentPosition(mMediaPlayer, mLiveStream, prepareTimestamp);
        }
    }

    public synchronized HashMap<String, Object> getHashMap() {
        HashMap<String, Object> data;
        // With no open media or no player, only errorCode EVENTUNDEFINED and errorMsg are sent.
        // QoSParamUtil.check treats such a two-entry result as failed.
        if (mPlayerStatus != MEDIA_STATUS_UNKNOWN && mMediaPlayer != null) {
            if (mResetMapData != null) {
                // The snapshot is copied and dropped, so it is returned once only, keeping the
                // _msgID it got at reset.
                data = new HashMap<>(mResetMapData);
                mResetMapData = null;
            } else {
                collect();
                data = makeCommonParams();
            }
            // The action follows the status at read time, even for snapshot data: a reset followed
            // by prepare yields a HEARTBEAT with the snapshot's values.
            switch (mPlayerStatus) {
                case MEDIA_STATUS_PAUSED:
                case MEDIA_STATUS_PLAYING:
                    data.put("_mediaAction", "HEARTBEAT");
                    break;
                case MEDIA_STATUS_STOP:
                    data.put("_mediaAction", "QUIT");
                    break;
                case MEDIA_STATUS_COMPLETE:
                    data.put("_mediaAction", "COMPLETE");
                    break;
                case MEDIA_STATUS_ERROR:
                    data.put("_mediaAction", "ERROR");
                    if (mMediaPlayer != null) {
                        MediaError error = mMediaPlayer.getLastError();
                        // Without a recorded error, the code falls back to "-1" and "UNKNOWN".
                        data.put("errorCode", (error != null) ? error.extra : "-1");
                        data.put("errorMsg", (error != null) ? error.message : "UNKNOWN");
                    }
                    break;
                case MEDIA_STATUS_RESET:
                    break;
                // OPEN lands here, so a map built between open and prepare carries no
                // _mediaAction.
                default:
                    NLTrackerLog.e(TAG, "MediaPlay status is error!");
                    break;
            }
        } else {
            data = new HashMap<>();
            data.put("errorCode", "EVENTUNDEFINED");
            data.put("errorMsg", "playerStatus:" + mPlayerStatus);
        }
        return data;
    }

    public HashMap<String, String> getCDNBytes() {
        HashMap<String, String> data;
        // A reset snapshot is returned once, and the live baseline stays cleared until the next
        // fresh read.
        if (mResetBytesData != null) {
            data = new HashMap<>(mResetBytesData);
            mResetBytesData = null;
        } else {
            data = new HashMap<>();
            String multiCDNBytes = mMediaPlayer.getMultiCDNBytesString();
            if (!TextUtils.isEmpty(multiCDNBytes)) {
                parseCDNBytes(data, multiCDNBytes, mMultiCDNBytes);
            }
            // The newest reading becomes the baseline even when it is empty and nothing was
            // parsed.
            mMultiCDNBytes = multiCDNBytes;
        }
        return data;
    }

    // -------------------------------------------------------------------------------------
    private HashMap<String, Object> makeCommonParams() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("_viewID", mViewID);
        // Each fresh map takes the next message ID, starting at 0.
        data.put("_msgID", String.valueOf(mMsgID++));
        data.put("_startupTime", String.valueOf(getStartupTime(mStartupTime)));
        data.put("_playTime", String.valueOf(mCurrentPosition));
        data.put("_streamLength", String.valueOf(mDuration));
        data.put("_bitrate", String.valueOf(mCurrentBitrate));
        data.put("_dropFrameCount", String.valueOf(mDropCount));
        data.put("streamType", formatStreamType(mLiveStream));
        data.put("_mediaStatus", formatMediaStatus(mLiveStream));
        data.put("_windowMode", formatWindowMode(mFullScreenMode));
        data.put("_switchMethod", formatSwitchType(mBitrateManual));
        data.put("player", mPlayerInfo);
        data.put("playerVersion", "6.0225-1");

        data.put("_bandwidth", String.valueOf(mMediaPlayer.getBandwidth()));
        // Buffering times go into one map only: the list is emptied once they are added, and no
        // _bufferTime key appears when none were recorded.
        String bufferTime = getBufferTime(mBufferList);
        if (!TextUtils.isEmpty(bufferTime)) {
            data.put("_bufferTime", bufferTime);
            mBufferList.clear();
        }
        // Watched time is in whole seconds since prepare minus total paused time, the ongoing pause
        // included. Example: prepared at 0, now 100 000, paused 40 000 gives 60. Before prepare it
        // is 0.
        long prepareTimestamp = mPrepareMediaTimestamp > 0 ? mPrepareMediaTimestamp : SystemClock.uptimeMillis();
        if (mPlayerStatus == MEDIA_STATUS_PAUSED) {
            long tempPausedDuration = 0;
            if (mPausedTimeStamp > 0) {
                tempPausedDuration = SystemClock.uptimeMillis() - mPausedTimeStamp;
            }
            data.put("_watchedTime", (SystemClock.uptimeMillis() - prepareTimestamp - mPausedDuration - tempPausedDuration) / MILL_SEC);
        } else {
            data.put("_watchedTime", (SystemClock.uptimeMillis() - prepareTimestamp - mPausedDuration) / MILL_SEC);
        }
        return data;
    }

    // -------------------------------------------------------------------------------------
    private void clear() {
        mCurrentBitrate = 0;
        mStartupTime = 0;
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
     * Builds three pipe-joined lists in the same CDN order. Example: current A=500, B=200 and
     * previous A=300 give cdnName "A|B", bytesLoaded "500|200" and bytesLoadedDelta "200|200",
     * because B has no earlier entry and counts from 0.
     */
    private static void parseCDNBytes(HashMap<String, String> data, String multiCDNBytes,
                                      String lastMultiCDNBytes) {
        MultiCDNBytes[] cdnBytes = MediaUtil.parseMultiCDNBytes(multiCDNBytes);
        MultiCDNBytes[] lastCDNBytes = MediaUtil.parseMultiCDNBytes(lastMultiCDNBytes);

        StringBuilder cdnNameBuilder = new StringBuilder();
        StringBuilder bytesLoadBuilder = new StringBuilder();
        StringBuilder bytesLoadDeltaBuilder = new StringBuilder();
        for (int i = 0; i < cdnBytes.length; i++) {
            MultiCDNBytes item = cdnBytes[i];
            long lastBytesLoaded = findCDNBytes(lastCDNBytes, item.cdnName);
            cdnNameBuilder.append(item.cdnName);
            bytesLoadBuilder.append(String.valueOf(item.bytesLoaded));
            bytesLoadDeltaBuilder.append(String.valueOf(item.bytesLoaded - lastBytesLoaded));
            if (i < cdnBytes.length - 1) {
                cdnNameBuilder.append(SEPERATOR_DATA);
                bytesLoadBuilder.append(SEPERATOR_DATA);
                bytesLoadDeltaBuilder.append(SEPERATOR_DATA);
            }
        }
        data.put("cdnName", cdnNameBuilder.toString());
        data.put("bytesLoaded", bytesLoadBuilder.toString());
        data.put("bytesLoadedDelta", bytesLoadDeltaBuilder.toString());
    }

    /**
     * Returns the bytes of the first entry with a matching name, or 0 when there is no match or no
     * array.
     */
    private static long findCDNBytes(MultiCDNBytes[] cdnBytes, String cdn) {
        long bytes = 0;
        if (cdnBytes != null) {
            for (MultiCDNBytes item : cdnBytes) {
                if (cdn.equals(item.cdnName)) {
                    bytes = item.bytesLoaded;
                    break;
                }
            }
        }
        return bytes;
    }

    /**
     * Returns null for a null or empty list, which makes the caller skip the _bufferTime key.
     */
    private static String getBufferTime(List<Long> bufferList) {
        String data = null;
        if (bufferList != null && bufferList.size() != 0) {
            int size = bufferList.size();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < size; i++) {
                builder.append(bufferList.get(i));
                if (i < size - 1) {
                    builder.append(SEPERATOR_DATA);
                }
            }
            data = builder.toString();
        }
        return data;
    }

    //-------------------------------------------------------------------------------------

    private static long getCurrentPosition(MediaControl mediaPlayer, boolean isLive, long prepareMediaTimestamp) {
        // VOD reads the player position in ms and divides by 1000; live uses seconds elapsed since
        // prepare.
        return isLive ? (SystemClock.uptimeMillis() - prepareMediaTimestamp) / MILL_SEC : (mediaPlayer.getCurrentPosition() / MILL_SEC);
    }

    private static long getStartupTime(long startupTime) {
        // Values out of range are logged, then clamped: -5 becomes 0 and 400 000 becomes 300 000.
        if (startupTime < MIN_STARTUP_TIME || startupTime > MAX_STARTUP_TIME) {
            NLTrackerLog.e(TAG, "getStartupTime [" + startupTime + "ms]");
        }
        return Math.min(Math.max(startupTime, MIN_STARTUP_TIME), MAX_STARTUP_TIME);
    }

    private static int getDuration(MediaControl mediaPlayer, boolean isLive) {
        return isLive ? -1 : (int) (mediaPlayer.getDuration() / MILL_SEC);
    }

    private static int getBitrate(MediaControl mediaPlayer, int defaultBitrate) {
        DataType.IdBitrate bitrate = mediaPlayer.getCurrentBitrate();
        // A missing current bitrate falls back to the default, which is already in kbps.
        return bitrate != null ? bitrate.bitrate / BITRATE_KBPS : defaultBitrate;
    }

    /**
     * Returns 0 when there is no player or configurator, which marks the bitrate as automatic in
     * the constructor.
     */
    private static int getDefaultBitrate(MediaControl mediaPlayer) {
        int bitrate = 0;
        if (mediaPlayer != null) {
            MediaConfigurator configurator = mediaPlayer.getConfigurator();
            if (configurator != null) {
                bitrate = configurator.getDefaultBandwidth() / BITRATE_KBPS;
            }
        }

        return bitrate;
    }

    private static String getPlayerInfo(MediaControl mediaPlayer) {
        // The codec map is reported through its toString form, with "UNKNOWN" when no map is
        // available.
        String data = "UNKNOWN";
        if (mediaPlayer != null) {
            Map<String, String> codecMap = mediaPlayer.getCodecInformation();
            if (codecMap != null) {
                data = codecMap.toString();
            }
        }
        return data;
    }

    //-------------------------------------------------------------------------------------

    public static String formatWindowMode(boolean isFullScreenMode) {
        return isFullScreenMode ? WINDOWS_MODE_FULLSCREEN : WINDOWS_MODE_NORMAL;
    }

    /**
     * Live is reported as "0" and VOD as "1".
     */
    public static String formatStreamType(boolean isLive) {
        return String.valueOf(isLive ? STREAM_TYPE_LIVE : STREAM_TYPE_VOD);
    }

    public static String formatMediaStatus(boolean isLive) {
        return isLive ? MEDIA_STATUS_LIVE : MEDIA_STATUS_VOD;
    }

    /**
     * Manual switching is "1" and automatic is "0".
     */
    static String formatSwitchType(boolean manuel) {
        return manuel ? SWITCH_TYPE_MANUAL : SWITCH_TYPE_AUTO;
    }
}
