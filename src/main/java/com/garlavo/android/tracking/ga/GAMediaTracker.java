/*
 * Reports media playback to Google Analytics by turning player lifecycle callbacks into event
 * hits. Each callback updates the collector's state. Prepared, completion, percentage milestones
 * and timer heartbeats then build parameters, and innerTrackMedia merges them into the stream's
 * basic parameters. It passes the result through the "js/ga.js" script module and sends an event
 * when the returned map passes validation. A GATimer calls back onInterval for heartbeats, and
 * VideoHelper picks which VOD progress percentages fire, each at most once per open. The timer and
 * the helper exist only when the script loaded, so every use of them is guarded.
 */
package com.garlavo.android.tracking.ga;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.android.tracking.core.tracker.NLTrackMediaAnalytics;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;
import com.garlavo.android.tracking.js.JSTrackingEngine;
import com.garlavo.android.tracking.js.JSTrackingModule;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.core.DataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class GAMediaTracker extends MediaAnalytics.SimpleMediaTracker implements GATimer.EventCallBack, NLTrackMediaAnalytics {

    private static final String JS_PATH = "js/ga.js";

    private static final String TAG = "GA_mediaTracker";

    /**
     * The player whose live flag, current position and duration are read when a hit or milestone
     * is computed.
     */
    private MediaControl mMediaPlayer;

    /**
     * Keeps the playback state that each hit reports, read back through getTrackingParams.
     */
    private GAMediaCollector mMediaCollector;

    private Tracker mGoogleTracker;

    private VideoHelper mVideoHelper;

    private GATimer mTimer;

    private JSTrackingModule mJSTrackingModule;

    /**
     * innerTrackMedia and updateMediaParams both write into this one object instead of a copy, so
     * every hit is built from it.
     */
    private NLTrackingBasicParams mNLTrackingBasicParams;

    public GAMediaTracker(Context applicationContext, MediaControl mediaControl, Tracker tracker) {
        super(mediaControl);
        mMediaPlayer = mediaControl;
        mMediaCollector = new GAMediaCollector(mediaControl);
        mGoogleTracker = tracker;
        // The timer and the milestone helper are created only when the script module loads; without
        // them every callback skips tracking.
        mJSTrackingModule = requireJSModule(applicationContext);
        if(null != mJSTrackingModule){
            MediaRequest request = mediaControl.getMediaRequest();
            // The request's source type picks which duration setting schedules the first
            // heartbeats.
            boolean isLive = request.getDataSourceType() == MediaRequest.TYPE_LIVE;
            mTimer = new GATimer(
                    mJSTrackingModule.getSettings(isLive ? CONST.GA.SETTINGS_LIVE_DURATION : CONST.GA.SETTINGS_VOD_DURATION), this);
            // Milestones always come from the VOD setting; trackPositionUpdate never evaluates
            // them for live playback.
            mVideoHelper = new VideoHelper(mJSTrackingModule.getSettings(CONST.GA.SETTINGS_VOD_MILESTONES));
        }
        // Built even when the script failed to load, so updateMediaParams still has an object to
        // fill.
        mNLTrackingBasicParams = newTrackingParams(mediaControl);
    }

    @Override
    public void trackOpen() {
        super.trackOpen();
        mMediaCollector.mediaOpened();
        // Clears the seek state and the already-reported milestones, so a newly opened media can
        // fire them again.
        if (null != mVideoHelper) {
            mVideoHelper.reset();
        }
    }

    @Override
    public void trackPrepared(long preparationTimeInterval) {
        super.trackPrepared(preparationTimeInterval);
        mMediaCollector.mediaPrepared();
        if (null == mJSTrackingModule) {
            return;
        }
        // The prepared hit goes out before the heartbeat schedule starts.
        innerTrackMedia(mMediaCollector.getTrackingParams());
        // Reads the player's live flag now, which can differ from the request type used in the
        // constructor. reset only rebuilds the schedule when this string differs from the current
        // one.
        String setting = mJSTrackingModule.getSettings(mMediaPlayer.isLive() ? CONST.GA.SETTINGS_LIVE_DURATION : CONST.GA.SETTINGS_VOD_DURATION);
        mTimer.reset(setting);
        // The first heartbeat comes after the current segment's duration, or after the rest of a
        // paused interval.
        mTimer.start();
    }

    @Override
    public void trackResume(boolean isPausedBeforeResumed) {
        super.trackResume(isPausedBeforeResumed);
        mMediaCollector.mediaResume();
    }

    @Override
    public void trackPause(boolean isPausedBeforeResumed) {
        super.trackPause(isPausedBeforeResumed);
        mMediaCollector.mediaPaused();
    }

    @Override
    public void trackCompletion() {
        super.trackCompletion();
        mMediaCollector.mediaComplete();
        NLTrackingBasicParams trackingParams = mMediaCollector.getTrackingParams();
        // A copy flagged as the 100 percent milestone, so the completion params sent first stay
        // unchanged.
        NLTrackingBasicParams finalParams = GAUtil.GAParamsUtil.make100PCTParams(trackingParams);
        innerTrackMedia(trackingParams);
        // Sent on every completion, right after the completion hit.
        innerTrackMedia(finalParams);
        if (null != mTimer) {
            // Stopping drops the queued tick, so no heartbeat follows completion.
            mTimer.stop();
        }
    }

    @Override
    public void trackError(boolean isRetryAfterError) {
        super.trackError(isRetryAfterError);
        mMediaCollector.mediaError();
        if (null != mTimer) {
            mTimer.stop();
        }
    }

    @Override
    public void trackReset(boolean openingMedia) {
        super.trackReset(openingMedia);
        mMediaCollector.mediaReset();
        // Pauses rather than stops, keeping the rest of the current interval.
        if (null != mTimer) {
            mTimer.pause();
        }
    }

    @Override
    public void trackRelease(boolean openingMedia) {
        super.trackRelease(openingMedia);
        mMediaCollector.mediaRelease();
        if (null != mTimer) {
            mTimer.stop();
        }
    }

    @Override
    public void trackSeek(long seekPosition) {
        super.trackSeek(seekPosition);
        if (null != mVideoHelper) {
            // While this stored target is non-zero, VideoHelper.update reports nothing.
            mVideoHelper.seek(seekPosition);
        }
    }

    @Override
    public void trackSeekCompleted() {
        super.trackSeekCompleted();
        if (null != mVideoHelper) {
            // Turns the stored target into a percent of the current duration, so milestones below
            // it are skipped.
            mVideoHelper.seekCompleted(mMediaPlayer.getDuration());
        }
    }

    @Override
    public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
        // Unlike the other callbacks, only the collector is updated and the superclass is not
        // called.
        mMediaCollector.switchBitrate(bitrate);
    }

    @Override
    protected void trackPositionUpdate(long position) {
        super.trackPositionUpdate(position);
        if (null != mVideoHelper && !mMediaPlayer.isLive()) {
            // Uses the player's current position, not the position argument. -1 means no new
            // milestone.
            int event = mVideoHelper.update(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
            if (event != -1) {
                NLTrackerLog.d(TAG, "media event:" + event);
                NLTrackingMediaParams trackingParams = mMediaCollector.getTrackingParams();
                trackingParams.setMediaAction("PCT");
                // The milestone percent is put as an int, while make100PCTParams uses the string
                // "100".
                trackingParams.put("_pctValue", event);
                innerTrackMedia(trackingParams);
            }
        }
    }

    @Override
    public void onInterval() {
        // Called by GATimer on each tick. It sends the collector's state marked as a heartbeat.
        NLTrackingMediaParams trackingParams = mMediaCollector.getTrackingParams();
        trackingParams.setMediaAction("HEARTBEAT");
        innerTrackMedia(trackingParams);
    }

    @Override
    public void updateMediaParams(NLTrackingBasicParams params) {
        // External params join the shared object, so they appear in every later hit.
        if(null != mNLTrackingBasicParams){
            mNLTrackingBasicParams.putAll(params);
        }
    }

    private void innerTrackMedia(NLTrackingBasicParams params){
        if (null == mJSTrackingModule) {
            return;
        }
        // Keys from this hit overwrite the shared ones through putAll before the flat map is
        // built.
        mNLTrackingBasicParams.putAll(params);
        Map<String, Object> map = new HashMap<>();
        mNLTrackingBasicParams.merge(map);

        // The script maps the flat params to GA event fields: category, action, label and value.
        Map<String, String> ret  = mJSTrackingModule.trackMedia(map);

        if (GAUtil.GAParamsUtil.checkParamsMapValid(ret, map)) {

            String category = ret.get("category");
            String action = ret.get("action");
            String label = ret.get("label");
            // Parsed without a catch, so the script's value must be a decimal long string.
            long value = Long.parseLong(ret.get("value"));

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action);
            builder.setLabel(label);
            builder.setValue(value);

            mGoogleTracker.send(builder.build());
            NLTrackerLog.i(TAG, "googleTrack.send(" + builder.toString() + ")");
        }
    }

    private static NLTrackingBasicParams newTrackingParams(MediaControl mediaControl) {
        MediaRequest mediaRequest = mediaControl.getMediaRequest();
        // Starts from the global media params for this request, or an empty set when there are
        // none.
        NLTrackingBasicParams params = NLTracking.getInstance().getMediaTrackingParams(mediaRequest);
        if (params == null) {
            params = new NLTrackingBasicParams();
        }
        params.put("_streamURL", mediaRequest.getDataSource());
        return params;
    }

    private synchronized JSTrackingModule requireJSModule(Context applicationContext) {
        JSTrackingModule module = null;
        try {
            // Any failure to load the script leaves null, which disables all media hits for this
            // tracker.
            module = JSTrackingEngine.getInstance(applicationContext).require(JS_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return module;
    }

    /**
     * Decides which configured VOD percentages to report. Each fires at most once between resets
     * and never below the last seek target.
     */
    private static class VideoHelper {

        private long mSeekPosition;

        private int mSeekPercent;

        /**
         * Thresholds in settings order, which is the order update checks them.
         */
        private int[] mTrackEvents;

        /**
         * Thresholds already reported since the last reset.
         */
        private ArrayList<Integer> mTrackedList;

        public VideoHelper(String settings) {
            // Comma-separated integers, e.g. "25,50,75" gives [25, 50, 75]. Tokens are not
            // trimmed, so a space makes Integer.valueOf throw.
            String[] events = settings.split(",");
            mTrackEvents = new int[events.length];
            mTrackedList = new ArrayList<>(settings.length());
            for (int i = 0; i < events.length; i++) {
                mTrackEvents[i] = Integer.valueOf(events[i]);
            }
        }

        public void reset() {
            mSeekPercent = 0;
            mSeekPosition = 0;
            mTrackedList.clear();
        }

        public void seek(long position) {
            mSeekPosition = position;
        }

        public void seekCompleted(long duration) {
            // Example: a seek to 60000 of 100000 ms gives 60, so later only thresholds of 60 or
            // more can fire.
            mSeekPercent = duration != 0 ? (int) (mSeekPosition * 100 / duration) : 0;
            mSeekPosition = 0;
        }

        public int update(long position, long duration) {
            // A non-zero seek position means a seek is still in progress. A seek to position 0
            // looks the same as no seek.
            if (duration != 0 && mSeekPosition == 0) {
                int percent = (int) (position * 100 / duration);
                // At most one threshold is returned per call. Example: with [25,50,75], no seek
                // and position 80000 of 100000 (80 percent), calls return 25, then 50, then 75,
                // then -1.
                for (int event : mTrackEvents) {
                    if (percent >= event && mSeekPercent <= event && !hasTracked(event)) {
                        mTrackedList.add(event);
                        return event;
                    }
                }
            }
            return -1;
        }

        private boolean hasTracked(int event) {
            for (int track : mTrackedList) {
                if (track == event) {
                    return true;
                }
            }
            return false;
        }

    }

}
