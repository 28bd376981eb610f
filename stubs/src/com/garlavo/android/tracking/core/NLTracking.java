// Stand-in for the maker's tracking core (not available): passes tracking calls through the interceptors to the trackers.
package com.garlavo.android.tracking.core;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.tracker.NLCommonTracker;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoView;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NLTracking {

    private static final NLTracking INSTANCE = new NLTracking();

    private final List<NLTrackingInterceptor> mInterceptors = new CopyOnWriteArrayList<>();

    private final List<NLCommonTracker> mTrackers = new CopyOnWriteArrayList<>();

    /**
     * Keyed by the request object itself (MediaRequest keeps Object's equals): each played
     * request has its own params, dropped once the request is no longer used.
     */
    private final Map<MediaRequest, NLTrackingBasicParams> mMediaParams = new WeakHashMap<>();

    private volatile boolean mInitialized;

    public static NLTracking getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void setInitialized() {
        mInitialized = true;
    }

    public void addInterceptor(NLTrackingInterceptor interceptor) {
        mInterceptors.add(interceptor);
    }

    /**
     * An enabled tracker's media analytics join the player library, so every media the player
     * opens is tracked by it too.
     */
    public void addTracker(NLCommonTracker tracker) {
        mTrackers.add(tracker);
        if (tracker.isEnabled()) {
            VideoView.addMediaAnalytics(tracker.getMediaAnalytics());
        }
    }

    /**
     * Each interceptor gets what the one before returned; a null return drops the call. The
     * result goes to every enabled tracker.
     */
    public void track(NLTrackingBasicParams params) {
        for (NLTrackingInterceptor interceptor : mInterceptors) {
            params = interceptor.onIntercept(params);
            if (params == null) {
                return;
            }
        }
        for (NLCommonTracker tracker : mTrackers) {
            if (tracker.isEnabled()) {
                tracker.track(params);
            }
        }
    }

    public synchronized void putMediaTrackingParams(MediaRequest request, NLTrackingBasicParams params) {
        mMediaParams.put(request, params);
    }

    /**
     * A copy, so a media tracker's additions stay out of the stored params; null when none were
     * put for the request.
     */
    public synchronized NLTrackingBasicParams getMediaTrackingParams(MediaRequest request) {
        NLTrackingBasicParams params = mMediaParams.get(request);
        return params != null ? new NLTrackingBasicParams(params) : null;
    }

    public interface NLTrackingInterceptor {
        NLTrackingBasicParams onIntercept(NLTrackingBasicParams params);
    }
}
