/*
 * Builds the Google Analytics kind of the default media-analytics hook by wrapping an NLGATracker.
 * Each createTracker call makes a GAMediaTracker bound to that tracker's application context and
 * Google tracker, starts its position updates and remembers it for getTrackMediaAnalytics.
 * destroyTracker stops updates on whichever GAMediaTracker it is given.
 */
package com.garlavo.android.tracking.ga;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.garlavo.android.tracking.core.tracker.NLTrackMediaAnalytics;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaControl;

class GAMediaAnalyticsFactory {

    /**
     * Each call returns a separate GaMediaAnalytics, so trackers remembered by one are not seen by
     * another.
     */
    public static NLTrackMediaAnalytics.DefaultMediaAnalytics newInstance(NLGATracker tracker) {
        return new GaMediaAnalytics(tracker);
    }

    private GAMediaAnalyticsFactory() {

    }

    private static class GaMediaAnalytics extends NLTrackMediaAnalytics.DefaultMediaAnalytics
            implements MediaAnalytics {

        private final Tracker mGoogleTracker;
        private final Context mApplicationContext;

        private GAMediaTracker mMediaTracker;

        public GaMediaAnalytics(NLGATracker tracker) {
            mApplicationContext = tracker.getApplicationContext();
            mGoogleTracker = tracker.getGoogleTracker();
        }

        /**
         * Only the most recently created tracker is kept. A second call replaces the reference
         * used by getTrackMediaAnalytics.
         */
        @Override
        public MediaTracker createTracker(MediaControl player) {
            // Position updates start before the tracker is returned, so the caller receives one
            // that is already running.
            mMediaTracker = new GAMediaTracker(mApplicationContext, player, mGoogleTracker);
            mMediaTracker.startUpdatePosition();
            return mMediaTracker;
        }

        /**
         * Stops position updates on the tracker passed in.
         */
        @Override
        public void destroyTracker(MediaTracker tracker) {
            // The instanceof test also rejects null, so a null or foreign tracker is a no-op. The
            // remembered tracker field is not cleared here.
            if (tracker instanceof GAMediaTracker) {
                ((GAMediaTracker) tracker).stopUpdatePosition();
            }
        }

        @Override
        public NLTrackMediaAnalytics getTrackMediaAnalytics() {
            // Null until createTracker has run once.
            return mMediaTracker;
        }
    }
}
