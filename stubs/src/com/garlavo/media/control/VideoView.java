// Stand-in for the maker's player library (not available): a plain renderer over android.media.MediaPlayer.
package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.garlavo.media.core.DataType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Plays a {@link MediaRequest} on a SurfaceView and reports every event to the trackers of the
 * registered analytics and to the bound {@link VideoController}.
 */
public class VideoView extends FrameLayout implements MediaControl {

    private static final List<MediaAnalytics> sAnalytics = new ArrayList<>();

    /** MediaPlayer picks the bitrate itself, so there is no default. */
    private final MediaConfigurator mConfigurator = new MediaConfigurator(0);
    private final Map<MediaAnalytics, MediaAnalytics.MediaTracker> mTrackers = new LinkedHashMap<>();

    private VideoController mController;
    private MediaPlayer mPlayer;
    private SurfaceHolder mHolder;
    private MediaRequest mRequest;
    private MediaError mLastError;
    private boolean mAutoPlay;
    private boolean mPrepared;
    private boolean mPaused;
    private boolean mFullScreen;
    private boolean mFullScreenOnLandscape;
    private long mOpenTime;
    private long mBufferStart;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mHolder = holder;
                if (mPlayer != null) {
                    mPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mHolder = null;
                if (mPlayer != null) {
                    mPlayer.setDisplay(null);
                }
            }
        });
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Process-wide: each media opened afterwards gets a tracker from it. */
    public static void addMediaAnalytics(MediaAnalytics analytics) {
        sAnalytics.add(analytics);
    }

    public void setVideoController(VideoController controller) {
        mController = controller;
        controller.onBindVideoView(this);
    }

    /** Releases the media playing, if any, then prepares the request; autoPlay starts it once prepared. */
    public void open(MediaRequest request, boolean autoPlay) {
        release(true);
        mRequest = request;
        mAutoPlay = autoPlay;
        mLastError = null;
        mPaused = false;
        mOpenTime = SystemClock.uptimeMillis();
        for (MediaAnalytics analytics : sAnalytics) {
            mTrackers.put(analytics, analytics.createTracker(this));
        }
        track(MediaAnalytics.MediaTracker::trackOpen);
        if (mController != null) {
            mController.onOpen(request);
        }
        mPlayer = new MediaPlayer();
        if (mHolder != null) {
            mPlayer.setDisplay(mHolder);
        }
        mPlayer.setOnPreparedListener(mp -> onPrepared());
        mPlayer.setOnCompletionListener(mp -> {
            track(MediaAnalytics.MediaTracker::trackCompletion);
            if (mController != null) {
                mController.onCompletion();
            }
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            onError(what, extra, "MediaPlayer error " + what + " (" + extra + ")");
            return true;
        });
        mPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                mBufferStart = SystemClock.uptimeMillis();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                long bufferTime = SystemClock.uptimeMillis() - mBufferStart;
                track(t -> t.trackBufferTime(bufferTime));
            }
            return false;
        });
        mPlayer.setOnSeekCompleteListener(mp -> track(MediaAnalytics.MediaTracker::trackSeekCompleted));
        try {
            mPlayer.setDataSource(request.getDataSource());
            mPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, String.valueOf(e.getMessage()));
        }
    }

    private void onPrepared() {
        mPrepared = true;
        long preparationTime = SystemClock.uptimeMillis() - mOpenTime;
        track(t -> t.trackPrepared(preparationTime));
        if (mAutoPlay) {
            mPlayer.start();
        }
        if (mController != null) {
            mController.onPrepared();
        }
    }

    private void onError(int what, int extra, String message) {
        mPrepared = false;
        mLastError = new MediaError(what, extra, message);
        track(t -> t.trackError(false));
        if (mController != null) {
            mController.onError(message);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
            mPaused = true;
            track(t -> t.trackPause(false));
            if (mController != null) {
                mController.onPause();
            }
        }
    }

    /** Starts a prepared media that is not playing: after a pause, a completion or without autoplay. */
    public void resume() {
        if (mPrepared && !mPlayer.isPlaying()) {
            mPlayer.start();
            boolean paused = mPaused;
            mPaused = false;
            track(t -> t.trackResume(paused));
            if (mController != null) {
                mController.onResume();
            }
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void release() {
        release(false);
    }

    private void release(boolean openingMedia) {
        if (mPlayer == null) {
            return;
        }
        for (Map.Entry<MediaAnalytics, MediaAnalytics.MediaTracker> e : mTrackers.entrySet()) {
            e.getValue().trackRelease(openingMedia);
            e.getKey().destroyTracker(e.getValue());
        }
        mTrackers.clear();
        mPlayer.release();
        mPlayer = null;
        mPrepared = false;
        if (mController != null) {
            mController.onRelease(!openingMedia);
        }
    }

    private void track(Consumer<MediaAnalytics.MediaTracker> event) {
        for (MediaAnalytics.MediaTracker tracker : mTrackers.values()) {
            event.accept(tracker);
        }
    }

    /** Hides the system bars while full screen. */
    public void setFullScreen(boolean fullScreen) {
        if (mFullScreen != fullScreen) {
            mFullScreen = fullScreen;
            setSystemUiVisibility(fullScreen ? SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0);
            if (mController != null) {
                mController.onFullScreenChanged(fullScreen);
            }
        }
    }

    /** When set, a landscape configuration (now or on a later change) goes full screen. */
    public void setFullScreenOnLandscape(boolean fullScreenOnLandscape) {
        mFullScreenOnLandscape = fullScreenOnLandscape;
        onConfigurationChanged(getResources().getConfiguration());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mFullScreenOnLandscape && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(true);
        }
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mRequest;
    }

    @Override
    public boolean isLive() {
        return mRequest != null && mRequest.getDataSourceType() == MediaRequest.TYPE_LIVE;
    }

    @Override
    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public boolean isFullScreen() {
        return mFullScreen;
    }

    /** MediaPlayer does not tell its bitrate. */
    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return null;
    }

    /** MediaPlayer does not count dropped frames. */
    @Override
    public int getDropFrameCount() {
        return 0;
    }

    /** MediaPlayer plays from one source and does not tell its bytes. */
    @Override
    public String getMultiCDNBytesString() {
        return null;
    }

    @Override
    public MediaError getLastError() {
        return mLastError;
    }

    /** MediaPlayer does not tell the bandwidth. */
    @Override
    public long getBandwidth() {
        return 0;
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mConfigurator;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return Collections.singletonMap("renderer", "android.media.MediaPlayer");
    }
}
