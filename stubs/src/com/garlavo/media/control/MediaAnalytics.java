// Stand-in for the maker's player library (not available): the analytics the player reports its events to.
package com.garlavo.media.control;

import android.os.Handler;
import android.os.Looper;

import com.garlavo.media.core.DataType;

public interface MediaAnalytics {

    /** VideoView calls it when it opens media. */
    MediaTracker createTracker(MediaControl player);

    /** VideoView calls it when it releases media. */
    void destroyTracker(MediaTracker tracker);

    interface MediaTracker {
        void trackOpen();

        /** @param preparationTimeInterval ms from open */
        void trackPrepared(long preparationTimeInterval);

        void trackResume(boolean isPausedBeforeResumed);

        void trackPause(boolean isPausedBeforeResumed);

        void trackCompletion();

        void trackError(boolean isRetryAfterError);

        void trackReset(boolean openingMedia);

        void trackRelease(boolean openingMedia);

        void trackSeek(long seekPosition);

        void trackSeekCompleted();

        void trackBitrateSwitched(DataType.IdBitrate bitrate);

        void trackBufferTime(long bufferTimeMs);
    }

    /**
     * Every track method does nothing; while started, trackPositionUpdate gets the player position
     * once a second on the main looper.
     */
    class SimpleMediaTracker implements MediaTracker {

        private static final long UPDATE_INTERVAL = 1000;

        private final MediaControl mPlayer;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mUpdate = new Runnable() {
            @Override
            public void run() {
                trackPositionUpdate(mPlayer.getCurrentPosition());
                mHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        };

        public SimpleMediaTracker(MediaControl player) {
            mPlayer = player;
        }

        public void startUpdatePosition() {
            mHandler.removeCallbacks(mUpdate);
            mHandler.postDelayed(mUpdate, UPDATE_INTERVAL);
        }

        public void stopUpdatePosition() {
            mHandler.removeCallbacks(mUpdate);
        }

        protected void trackPositionUpdate(long position) {
        }

        @Override
        public void trackOpen() {
        }

        @Override
        public void trackPrepared(long preparationTimeInterval) {
        }

        @Override
        public void trackResume(boolean isPausedBeforeResumed) {
        }

        @Override
        public void trackPause(boolean isPausedBeforeResumed) {
        }

        @Override
        public void trackCompletion() {
        }

        @Override
        public void trackError(boolean isRetryAfterError) {
        }

        @Override
        public void trackReset(boolean openingMedia) {
        }

        @Override
        public void trackRelease(boolean openingMedia) {
        }

        @Override
        public void trackSeek(long seekPosition) {
        }

        @Override
        public void trackSeekCompleted() {
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
        }

        @Override
        public void trackBufferTime(long bufferTimeMs) {
        }
    }
}
