// Stand-in for the maker's player library (not available): the controller base, with its control bars built in code.
package com.garlavo.media.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives a bound {@link VideoView}: a top bar with a back control and a bottom bar with play/pause
 * and full-screen controls. Children given in XML are kept.
 */
public class VideoController extends FrameLayout {

    /** Hands out one bit per flag name; a name asked for again gets the same bit. */
    public static final class FLAGS {
        private static final List<String> sNames = new ArrayList<>();

        public static synchronized int next(String name) {
            if (!sNames.contains(name)) {
                sNames.add(name);
            }
            return 1 << sNames.indexOf(name);
        }
    }

    public interface ControlBar {
        void hide(boolean animate);
    }

    /** The top bar (back control) shows while the flag named "nhl" is on; it starts on. */
    private static final int FLAG_TOP_BAR = FLAGS.next("nhl");

    private static final int STATE_IDLE = 0;
    /** Prepared: the play/pause control is enabled. */
    protected static final int STATE_PLAYING = 8;

    private final Bar mTopBar;
    private final Bar mBottomBar;
    private final ImageButton mBack;
    private final ImageButton mPlayPause;
    private VideoView mVideoView;
    private int mFlags = FLAG_TOP_BAR;

    public VideoController(Context context) {
        this(context, null);
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTopBar = new Bar(this, Gravity.TOP);
        mBack = mTopBar.button(android.R.drawable.ic_menu_revert);
        mBottomBar = new Bar(this, Gravity.BOTTOM);
        mPlayPause = mBottomBar.button(android.R.drawable.ic_media_play);
        mPlayPause.setOnClickListener(v -> togglePauseResume());
        mBottomBar.button(android.R.drawable.ic_menu_zoom)
                .setOnClickListener(v -> mVideoView.setFullScreen(!mVideoView.isFullScreen()));
        mPlayPause.setEnabled(false);
    }

    protected void setFlags(int flag, boolean on) {
        mFlags = on ? mFlags | flag : mFlags & ~flag;
    }

    protected boolean hasFlag(int flag) {
        return (mFlags & flag) != 0;
    }

    /** Subclasses set their flags here; refreshComponents applies them. */
    protected void onUpdateFlags() {
    }

    public void refreshComponents() {
        onUpdateFlags();
        mTopBar.setVisibility(hasFlag(FLAG_TOP_BAR) ? VISIBLE : GONE);
    }

    protected void onBindVideoView(VideoView videoView) {
        mVideoView = videoView;
        refreshComponents();
    }

    public VideoView getVideoView() {
        return mVideoView;
    }

    protected void onOpen(MediaRequest mediaRequest) {
    }

    protected void onPrepared() {
        setControllerState(STATE_PLAYING);
        updatePlayPause();
    }

    public void onCompletion() {
        updatePlayPause();
    }

    public void onError(CharSequence error) {
        setControllerState(STATE_IDLE);
    }

    protected void onRelease(boolean closed) {
        setControllerState(STATE_IDLE);
    }

    protected void onReset(boolean closed) {
    }

    protected void onResume() {
        updatePlayPause();
    }

    protected void onPause() {
        updatePlayPause();
    }

    public void onFullScreenChanged(boolean isFullScreen) {
    }

    /** No ad service here: the hooks are never called and there is no advertisement. */
    protected void onAdvertisementStart() {
    }

    public void onAdvertisementStop() {
    }

    public Object getAdvertisement() {
        return null;
    }

    public void togglePauseResume() {
        if (isPlaying()) {
            pauseMedia();
        } else {
            resumeMedia();
        }
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void pauseMedia() {
        mVideoView.pause();
    }

    public void resumeMedia() {
        mVideoView.resume();
    }

    public List<ControlBar> getControlBars() {
        return Arrays.asList(mTopBar, mBottomBar);
    }

    /** The play/pause control is enabled only in the playing state (8). */
    public void setControllerState(int state) {
        mPlayPause.setEnabled(state == STATE_PLAYING);
    }

    public void setOnBackClickListener(View.OnClickListener l) {
        mBack.setOnClickListener(l);
    }

    private void updatePlayPause() {
        mPlayPause.setImageResource(isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private static final class Bar extends LinearLayout implements ControlBar {

        Bar(VideoController parent, int gravity) {
            super(parent.getContext());
            setBackgroundColor(0x80000000);
            parent.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        }

        ImageButton button(int icon) {
            ImageButton button = new ImageButton(getContext());
            button.setImageResource(icon);
            button.setBackground(null);
            addView(button);
            return button;
        }

        @Override
        public void hide(boolean animate) {
            if (animate) {
                animate().alpha(0f).withEndAction(() -> setVisibility(GONE));
            } else {
                setVisibility(GONE);
            }
        }
    }
}
