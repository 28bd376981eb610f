/*
 * Drives a heartbeat callback on a schedule parsed from a settings string. GaTimes splits the
 * settings on "|" into segments, each "start-end,duration" or "start+,duration" in seconds.
 * GaTimeHandler posts a delayed message for the current segment's duration. On each message it
 * adds that duration to the elapsed total, decides whether to post another, and calls
 * EventCallBack.onInterval. pause keeps the unelapsed rest of the interval so the next start
 * resumes with it, while stop drops the queued message. The no-argument Handler binds to the
 * Looper of the thread that constructs the GATimer, so ticks and callbacks run there.
 */
package com.garlavo.android.tracking.ga;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.tracker.NLTrackerLog;

class GATimer {

    private static final String TAG = "GA_Timer";

    private GaTimeHandler mHandler;

    private GaTimes mTimes;

    private EventCallBack mCallBack;

    /**
     * Seconds of schedule counted so far, compared against segment bounds.
     */
    private int mDuration = 0;

    /**
     * Seconds left of a paused interval. 0 means none is stored.
     */
    private int mDelayTime = 0;

    /**
     * Uptime in ms when the current interval began, backdated when a paused interval resumes.
     */
    private long mCurrentTimeStamp;

    /**
     * Compared in reset to decide whether the schedule must be rebuilt.
     */
    private String mSettings;

    public GATimer(String settings, EventCallBack callBack) {
        mCallBack = callBack;
        mHandler = new GaTimeHandler();
        mSettings = settings;
        mTimes = new GaTimes(settings);
    }

    public void reset(String settings) {
        // Passing the same setting keeps the current segment index and the accumulated time. A new
        // setting drops the pending tick and counts its schedule from 0.
        if (null == mSettings || !mSettings.equals(settings)) {
            mHandler.stop();
            mSettings = settings;
            mTimes = new GaTimes(mSettings);
            mDuration = 0;
            mDelayTime = 0;
        }
    }

    public void start() {
        mHandler.start();
    }

    public void pause() {
        mHandler.pause();
    }

    public void stop() {
        mHandler.stop();
    }

    @SuppressLint("HandlerLeak")
    private class GaTimeHandler extends Handler {

        private final static int MSG_TIME = 1;

        private final static int STATUS_RUNNING = 1;

        private final static int STATUS_STOP = 2;

        private final static int STATUS_PAUSE = 3;

        private int mStatus;

        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the whole interval in seconds, so mDuration is the total scheduled seconds.
            mDuration += msg.arg1;
            boolean doNext = false;
            // Example with "0-60,10|60+,30": ticks at 10 through 50 stay below 60 and continue. At
            // 60 the index moves to the second segment, and 60 lies in [60, MAX], so 30-second
            // ticks follow.
            if (mDuration < mTimes.currentTime().endTime) {
                doNext = true;
            } else {
                GaTimes.GaTime time = mTimes.next();
                if (null != time) {
                    // A gap before the next segment ends the ticks, though the index has already
                    // moved on. Past the last segment next returns null and doNext stays false.
                    if (mDuration < time.startTime || mDuration > time.endTime) {
                        doNext = false;
                    } else {
                        doNext = true;
                    }
                }
            }
            if (doNext) {
                start();
            }
            GaTimes.GaTime current = mTimes.currentTime();
            NLTrackerLog.d(TAG, "onInterval [next time=" + (null != current ? current.duration : 0) + "s]");
            // The callback fires on every tick, including the last one.
            if (null != mCallBack) {
                mCallBack.onInterval();
            }
        }

        public void start() {
            // Does nothing when there are no segments or all have been used.
            if (null != mTimes && null != mTimes.currentTime()) {
                // Removes any queued tick so at most one is pending.
                stop();
                mStatus = STATUS_RUNNING;

                // A stored delay, the rest of a paused interval, is used once, then cleared.
                int delay = mDelayTime == 0 ? mTimes.currentTime().duration : mDelayTime;
                Message message = obtainMessage(MSG_TIME);
                message.arg1 = mTimes.currentTime().duration;
                sendMessageDelayed(message, delay * 1000);
                // Set back by the part of the interval that ran before the pause.
                mCurrentTimeStamp = SystemClock.uptimeMillis() - (mTimes.currentTime().duration - delay) * 1000L;
                mDelayTime = 0;
            }
        }

        public void pause() {
            // Only a queued tick has a rest of its interval to keep.
            if (mStatus == STATUS_RUNNING && hasMessages(MSG_TIME)) {
                mStatus = STATUS_PAUSE;
                removeMessages(MSG_TIME);
                // Example: a 30 s interval paused 12 s in stores 18. On resume the timestamp is
                // set back 12 s, so a second pause 5 s later stores 13.
                mDelayTime = (int) (mTimes.currentTime().duration - (SystemClock.uptimeMillis() - mCurrentTimeStamp) / 1000);
                mCurrentTimeStamp = 0;
            }
        }

        public void stop() {
            mStatus = STATUS_STOP;
            removeMessages(MSG_TIME);
        }
    }

    private static class GaTimes {

        private GaTime[] mGaTimes;

        /**
         * Only next advances this. A new settings string replaces the whole GaTimes.
         */
        private int mCurrentIndex = 0;

        public GaTimes(String settings) {
            NLTrackerLog.d(TAG, "Settings: " + settings);
            // Null or empty settings leave no segments, so currentTime is null and start never
            // schedules.
            if (!TextUtils.isEmpty(settings)) {
                String[] split = settings.split("\\|");
                mGaTimes = new GaTime[split.length];
                for (int i = 0; i < split.length; i++) {
                    mGaTimes[i] = new GaTime(split[i]);
                }
            }
        }

        public GaTime currentTime() {
            return mGaTimes == null || mCurrentIndex >= mGaTimes.length ? null : mGaTimes[mCurrentIndex];
        }

        public GaTime next() {
            mCurrentIndex++;
            return mGaTimes != null && mCurrentIndex < mGaTimes.length ? mGaTimes[mCurrentIndex] : null;
        }

        private class GaTime {

            private int startTime;

            private int endTime;

            private int duration;

            public GaTime(String setting) {
                // Example: "0-60,10" gives start 0, end 60 and duration 10. "60+,30" gives start
                // 60 with no upper bound. Malformed numbers make Integer.valueOf throw.
                boolean noEndTime = setting.contains("+");
                int durSeperator = setting.indexOf(",");
                int timeSeperator = noEndTime ? setting.indexOf("+") : setting.indexOf("-");
                duration = Integer.valueOf(setting.substring(durSeperator + 1).trim());
                startTime = Integer.valueOf(setting.substring(0, timeSeperator).trim());
                if (noEndTime) {
                    endTime = Integer.MAX_VALUE;
                } else {
                    endTime = Integer.valueOf(setting.substring(timeSeperator + 1, durSeperator).trim());
                }
            }

        }
    }

    /**
     * The one hook GATimer calls on each tick, on the handler's thread.
     */
    public static interface EventCallBack {
        void onInterval();
    }
}
