/*
 * Extends the cast-capable common controller and forwards player lifecycle events to optional
 * listeners. Prepared, error, completion and the pause/resume toggle go to a PlayerCallback;
 * preparation also notifies a ViewPlayerCallback, and ad start/stop go to an OnAdPlayCallback.
 * Every listener is null-checked, so each one is optional, and setting a new listener replaces the
 * old one. Landscape-triggered fullscreen is kept off when a view is bound, turned on when media
 * opens unless alwaysFullscreen is set, and turned off again on release. A custom flag mirrors a
 * boolean that setShowTopBar changes.
 */
package com.garlavo.ahl.library.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garlavo.ahl.R;
import com.garlavo.android.chromecast.nlplayer.NLCastCommonVideoController;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.VideoView;

import java.util.List;

/**
 * @category 视频播放器 Controller
 */
public class APPVideoController extends NLCastCommonVideoController {

    /**
     * The flag is obtained once, at class load, from FLAGS.next under the key "nhl"; onUpdateFlags
     * sets it from mNHL.
     */
    private static final int FLAG_NHL;

    static {
        FLAG_NHL = FLAGS.next("nhl");
    }

    /**
     * Listener for playback events; onPrepared, onError, onCompletion, pauseMedia and resumeMedia
     * are called from this controller.
     */
    public interface PlayerCallback {
        void onPreparing(MediaRequest mediaRequest);

        void onPrepared();

        void onError(CharSequence error);

        void onCompletion();

        void resumeMedia();

        void pauseMedia();
    }

    public interface ViewPlayerCallback {
        void onViewPrepared();
    }

    private ViewPlayerCallback mViewPlayerCallback;
    private PlayerCallback mPlayerCallback;
    private OnAdPlayCallback mAdPlayCallback;

    /**
     * Defaults to true, so the flag is on until setShowTopBar(false) is called.
     */
    private boolean mNHL = true;
    private Typeface mTypeface;
    private boolean alwaysFullscreen;

    /**
     * Stores the value that onUpdateFlags copies into FLAG_NHL, then refreshes the components.
     */
    public void setShowTopBar(boolean flag) {
        mNHL = flag;
        refreshComponents();
    }

    @Override
    protected void onUpdateFlags() {
        super.onUpdateFlags();
        // Applied after the superclass has updated its own flags, so this flag always reflects the
        // current mNHL.
        setFlags(FLAG_NHL, mNHL);
    }

    @Override
    protected void onBindVideoView(VideoView videoView) {
        super.onBindVideoView(videoView);
        // Landscape fullscreen starts off when a view is bound; onOpen turns it on once media
        // opens.
        videoView.setFullScreenOnLandscape(false);
    }

    public APPVideoController(Context context) {
        super(context);
    }

    public APPVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void setTypeFace(Typeface mTypeface) {

        if (this.mTypeface == mTypeface) return;
        this.mTypeface = mTypeface;

    }

    @Override
    protected void onOpen(MediaRequest mediaRequest) {
        super.onOpen(mediaRequest);
        // When alwaysFullscreen is true, landscape switching is left off; the null check covers a
        // controller with no bound view.
        if (getVideoView() != null && !alwaysFullscreen) {
            getVideoView().setFullScreenOnLandscape(true);
        }
    }

    /**
     * Read in onOpen, so it must be set before media is opened to affect that open.
     */
    public void setAlwaysFullscreen(boolean alwaysFullscreen) {
        this.alwaysFullscreen = alwaysFullscreen;
    }

    @Override
    public void togglePauseResume() {
        // The controller pauses or resumes first, and the callback is notified afterwards.
        if (isPlaying()) {
            pauseMedia();
            if (mPlayerCallback != null) {
                mPlayerCallback.pauseMedia();
            }

        } else {
            resumeMedia();
            if (mPlayerCallback != null) {
                mPlayerCallback.resumeMedia();
            }
        }
    }


    @Override
    protected void onRelease(boolean closed) {
        super.onRelease(closed);

        // Undoes what onOpen enabled, so a released controller no longer switches to fullscreen on
        // landscape.
        if (getVideoView() != null) {
            getVideoView().setFullScreenOnLandscape(false);
        }
    }

    @Override
    public void onError(CharSequence error) {
        // Errors go only to the callback; the superclass onError is not called, and with no
        // callback set the error is dropped.
        if (mPlayerCallback != null) {
            mPlayerCallback.onError(error);
        }
    }

    @Override
    public void onFullScreenChanged(boolean isFullScreen) {
        super.onFullScreenChanged(isFullScreen);
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();

        // Forces the controller state to playing after base preparation, then notifies
        // PlayerCallback before ViewPlayerCallback.
        setControllerState(STATE_PLAYING);

        if (mPlayerCallback != null)
            mPlayerCallback.onPrepared();

        if (mViewPlayerCallback != null) {
            mViewPlayerCallback.onViewPrepared();
        }
    }

    @Override
    public void onCompletion() {
        // As with onError, the superclass onCompletion is not called; only the callback is
        // notified.
        if (mPlayerCallback != null) {
            mPlayerCallback.onCompletion();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onReset(boolean closed) {
        super.onReset(closed);
    }

    @Override
    public void onAdvertisementStop() {
        // Base ad-stop handling runs before the listener is told.
        super.onAdvertisementStop();
        if (mAdPlayCallback != null) {
            mAdPlayCallback.onAdStop();
        }
    }

    @Override
    protected void onAdvertisementStart() {
        // Base ad-start handling runs before the listener is told.
        super.onAdvertisementStart();
        if (mAdPlayCallback != null) {
            mAdPlayCallback.onAdStart();
        }
    }

    public void hideAllBars() {
        // Hides each control bar returned; a null or empty list does nothing.
        final List<VideoController.ControlBar> bars = getControlBars();
        if (bars != null && bars.size() > 0) {
            for (VideoController.ControlBar bar : bars) {
                bar.hide(false);
            }
        }
    }

    private void setVideoState(int state) {
        if (getAdvertisement() != null) return;
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.mPlayerCallback = playerCallback;
    }

    public void setVIewPlayerCallback(ViewPlayerCallback viewPlayerCallback) {
        this.mViewPlayerCallback = viewPlayerCallback;
    }


    public void setAdPlayCallback(OnAdPlayCallback adPlayCallback) {
        mAdPlayCallback = adPlayCallback;
    }

    public interface OnAdPlayCallback {
        void onAdStart();

        void onAdStop();
    }


    public void hideLoading() {
        // GONE removes the background panel from layout as well as hiding it; nothing happens if
        // the layout has no such view.
        View loadingView = findViewById(R.id.m_background_panel);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }


}
