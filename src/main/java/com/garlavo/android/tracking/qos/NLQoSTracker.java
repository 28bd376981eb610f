package com.garlavo.android.tracking.qos;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.tracker.NLCommonTracker;
import com.garlavo.android.tracking.core.tracker.NLTrackMediaAnalytics;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;
import com.garlavo.android.tracking.js.JSTrackingModule;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.core.DataType;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends QoS data to the QoS server: events from track, and each player's media data on prepare,
 * on every end event and every update interval while the media is open. qos.js maps the params to
 * what the server takes; the checked result is posted as a JSON object off the main thread.
 */
public class NLQoSTracker extends NLCommonTracker {

    private static final String DEFAULT_ID = "nl.lib.tracker.qos";

    private static final String JS_PATH = "js/qos.js";

    private static final String TAG = "QoSTracker";

    private final Context mApplicationContext;

    private final NLTrackingBasicParams mTrackingBasicParams;

    private final String mServerUrl;

    private final long mUpdateInterval;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // Posts one at a time, in order, on a single background thread that ends when idle.
    private final ThreadPoolExecutor mSender = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());

    private JSTrackingModule mJSTrackingModule;

    private NLQoSTracker(Builder builder) {
        mApplicationContext = builder.applicationContext;
        mTrackingBasicParams = builder.params;
        mServerUrl = builder.mServerUrl;
        mUpdateInterval = builder.mUpdateInterval;
        mJSTrackingModule = requireJSModule(mApplicationContext, JS_PATH);
        builder.mApplication.registerActivityLifecycleCallbacks(new SessionWatcher());
        if (QoSUtil.isApplicationFirstLaunch(mApplicationContext)) {
            QoSUtil.getSessionID(mApplicationContext, true);
        }
    }

    @Override
    public String getDefaultId() {
        return DEFAULT_ID;
    }

    @Override
    public String getJsPath() {
        return JS_PATH;
    }

    @Override
    protected NLTrackMediaAnalytics.DefaultMediaAnalytics getTrackMediaAnalytics() {
        return new QoSMediaAnalytics();
    }

    @Override
    public synchronized boolean isEnabled() {
        return mJSTrackingModule != null;
    }

    @Override
    public synchronized void notifyJavaScriptChanged() {
        mJSTrackingModule = requireJSModule(mApplicationContext, JS_PATH);
    }

    /**
     * Call params override the base params (site id, product id); session id, network type and
     * the encoded userId are added before the script maps them.
     */
    @Override
    public void track(NLTrackingBasicParams trackingParams) {
        NLTrackingBasicParams params = new NLTrackingBasicParams(mTrackingBasicParams);
        params.putAll(trackingParams);
        QoSUtil.initTrackingParameters(mApplicationContext, params);
        Map<String, Object> map = params.toMap();
        Map<String, String> ret;
        synchronized (this) {
            ret = (mJSTrackingModule != null) ? mJSTrackingModule.track(map) : null;
        }
        if (QoSUtil.QoSParamUtil.checkQoSEvent(ret, map)) {
            post(ret);
        }
    }

    private void post(Map<String, String> data) {
        String body = new JSONObject(data).toString();
        mSender.execute(() -> {
            try {
                HttpDataService.postData(mServerUrl, body);
            } catch (ConnectionException | NotFoundException e) {
                NLTrackerLog.e(TAG, "post to " + mServerUrl + " failed: " + e);
            }
        });
    }

    /**
     * Marks the app's going to the background when its last started activity stops, and its
     * coming back when one starts again. Only activities started after the tracker was built
     * count, so the splash screen that builds it is never mistaken for the last one.
     */
    private class SessionWatcher implements Application.ActivityLifecycleCallbacks {

        private final Set<Activity> mStarted = new HashSet<>();

        @Override
        public void onActivityStarted(Activity activity) {
            if (mStarted.isEmpty()) {
                QoSUtil.resetSessionIfNeeded(mApplicationContext, false);
            }
            mStarted.add(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (mStarted.remove(activity) && mStarted.isEmpty()) {
                QoSUtil.resetSessionIfNeeded(mApplicationContext, true);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }

    private class QoSMediaAnalytics extends NLTrackMediaAnalytics.DefaultMediaAnalytics {

        private QoSMediaTracker mMediaTracker;

        @Override
        public MediaTracker createTracker(MediaControl player) {
            mMediaTracker = new QoSMediaTracker(player);
            return mMediaTracker;
        }

        @Override
        public void destroyTracker(MediaTracker tracker) {
            mHandler.removeCallbacks((Runnable) tracker);
        }

        @Override
        public NLTrackMediaAnalytics getTrackMediaAnalytics() {
            return mMediaTracker;
        }
    }

    /**
     * One player's media: its events go to a QoSMediaCollector, and the collector's data (with the
     * base params and the request's media tracking params) is sent on prepare, on completion,
     * error and release, and every update interval in between (run() is the heartbeat).
     */
    private class QoSMediaTracker extends MediaAnalytics.SimpleMediaTracker
            implements NLTrackMediaAnalytics, Runnable {

        private final QoSMediaCollector mCollector;

        private final NLTrackingBasicParams mParams;

        QoSMediaTracker(MediaControl player) {
            super(player);
            mCollector = new QoSMediaCollector(player);
            mParams = new NLTrackingBasicParams(mTrackingBasicParams);
            NLTrackingBasicParams media = NLTracking.getInstance().getMediaTrackingParams(player.getMediaRequest());
            if (media != null) {
                mParams.putAll(media);
            }
        }

        @Override
        public void trackOpen() {
            super.trackOpen();
            mCollector.mediaOpened();
        }

        @Override
        public void trackPrepared(long preparationTimeInterval) {
            super.trackPrepared(preparationTimeInterval);
            mCollector.mediaPrepared(preparationTimeInterval);
            trackMedia();
            mHandler.removeCallbacks(this);
            // A non-positive interval (see Builder.build) sends no heartbeats.
            if (mUpdateInterval > 0) {
                mHandler.postDelayed(this, mUpdateInterval);
            }
        }

        @Override
        public void trackPause(boolean isPausedBeforeResumed) {
            super.trackPause(isPausedBeforeResumed);
            mCollector.mediaPaused();
        }

        @Override
        public void trackResume(boolean isPausedBeforeResumed) {
            super.trackResume(isPausedBeforeResumed);
            mCollector.mediaResume();
        }

        @Override
        public void trackCompletion() {
            super.trackCompletion();
            mCollector.mediaComplete();
            trackEnd();
        }

        @Override
        public void trackError(boolean isRetryAfterError) {
            super.trackError(isRetryAfterError);
            mCollector.mediaError();
            trackEnd();
        }

        /**
         * Heartbeats stop until the next prepare, which sends the collector's reset snapshot.
         */
        @Override
        public void trackReset(boolean openingMedia) {
            super.trackReset(openingMedia);
            mHandler.removeCallbacks(this);
            mCollector.mediaReset();
        }

        @Override
        public void trackRelease(boolean openingMedia) {
            super.trackRelease(openingMedia);
            mCollector.mediaRelease();
            trackEnd();
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
            super.trackBitrateSwitched(bitrate);
            mCollector.switchBitrate(bitrate);
        }

        @Override
        public void trackBufferTime(long bufferTimeMs) {
            super.trackBufferTime(bufferTimeMs);
            mCollector.trackOnBufferTime(bufferTimeMs);
        }

        @Override
        public void updateMediaParams(NLTrackingBasicParams params) {
            mParams.putAll(params);
        }

        @Override
        public void run() {
            trackMedia();
            mHandler.postDelayed(this, mUpdateInterval);
        }

        private void trackEnd() {
            mHandler.removeCallbacks(this);
            trackMedia();
        }

        private void trackMedia() {
            Map<String, Object> map = mParams.toMap();
            map.putAll(mCollector.getHashMap());
            map.putAll(mCollector.getCDNBytes());
            Map<String, String> ret;
            synchronized (NLQoSTracker.this) {
                ret = (mJSTrackingModule != null) ? mJSTrackingModule.trackMedia(map) : null;
            }
            if (QoSUtil.QoSParamUtil.checkQoSMedia(ret, map)) {
                post(ret);
            }
        }
    }

    public static class Builder extends NLCommonTracker.Builder {

        private final Application mApplication;

        private String mServerUrl;

        private long mUpdateInterval;

        public Builder(Application application) {
            super(application);
            mApplication = application;
        }

        public Builder setServerUrl(String serverUrl) {
            mServerUrl = serverUrl;
            return this;
        }

        /**
         * Milliseconds between the media heartbeats.
         */
        public Builder setUpdateInterval(long updateInterval) {
            mUpdateInterval = updateInterval;
            return this;
        }

        public Builder setSiteId(String siteId) {
            params.put("siteID", siteId);
            return this;
        }

        public Builder setProductId(String productId) {
            params.put("productID", productId);
            return this;
        }

        /**
         * A missing server URL or a non-positive interval is only logged; build still returns a
         * tracker.
         */
        public NLQoSTracker build() {
            if (TextUtils.isEmpty(mServerUrl)) {
                NLTrackerLog.e(TAG, "server url is NULL!");
            }
            if (mUpdateInterval <= 0) {
                NLTrackerLog.e(TAG, "update interval is 0!");
            }
            return new NLQoSTracker(this);
        }
    }
}
