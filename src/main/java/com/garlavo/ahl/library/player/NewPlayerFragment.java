/*
 * Plays one video in a fragment. onCreateView inflates the layout and links the VideoView to its
 * APPVideoController. It turns the controller's back and completion events into calls on the
 * OnPlayerEventListener. It then reads the AHLVideoResuest from the arguments, registers tracking
 * params for its MediaRequest with NLTracking, and opens the request only when the autoplay
 * argument is true. The video is released by releaseVideo and again when the view is destroyed.
 */
package com.garlavo.ahl.library.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.util.TrackingUtil;
import com.garlavo.ahl.library.widget.APPVideoController;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.widget.ToastManager;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoView;

/**
 * Plays the {@link AHLVideoResuest} of its arguments in a VideoView with an APPVideoController.
 */
public class NewPlayerFragment extends Fragment {

    public interface OnPlayerEventListener {
        void onBackButtonPressed();

        void onVideoCompletion();
    }

    private OnPlayerEventListener mListener;
    private VideoView mVideoView;

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_player_fragment, container, false);
        mVideoView = (VideoView) view.findViewById(R.id.player_video);
        final APPVideoController controller = (APPVideoController) view.findViewById(R.id.player_controller);
        mVideoView.setVideoController(controller);
        controller.setOnBackClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // mListener is used without a check, so setOnPlayerEventListener must have been
                // called before the back control is clicked or playback completes.
                mListener.onBackButtonPressed();
            }
        });
        controller.setPlayerCallback(new APPVideoController.PlayerCallback() {
            @Override public void onPreparing(MediaRequest mediaRequest) {
            }

            // Loading is hidden on prepare and also on error, so it does not stay over a video
            // that failed.
            @Override public void onPrepared() {
                controller.hideLoading();
            }

            @Override public void onError(CharSequence error) {
                controller.hideLoading();
                ToastManager.show(String.valueOf(error), Toast.LENGTH_LONG);
            }

            @Override public void onCompletion() {
                mListener.onVideoCompletion();
            }

            @Override public void resumeMedia() {
            }

            @Override public void pauseMedia() {
            }
        });

        // The arguments must hold the request under the same Extras.key-namespaced name the caller
        // used; a missing one leaves request null.
        AHLVideoResuest request = (AHLVideoResuest) getArguments().getSerializable(Extras.key(K.VIDEO.VIDEO_REQUEST));
        String url = request.getVideoUrl();
        // live picks TYPE_LIVE, else TYPE_VOD. Tracking params follow the same split. A live
        // request gets media params built with the url, even when its type is GAME. A VOD GAME
        // gets game params, and any other VOD gets media params from the request alone.
        MediaRequest mediaRequest = new MediaRequest(url, request.isLive() ? MediaRequest.TYPE_LIVE : MediaRequest.TYPE_VOD);
        // Put before opening, so the media trackers find the params when the player opens it.
        NLTracking.getInstance().putMediaTrackingParams(mediaRequest, request.isLive()
                ? TrackingUtil.newTrackingMediaParams(request, url)
                : request.getType() == PublishPointSupport.TYPE.GAME
                ? TrackingUtil.newTrackingGameParams(request)
                : TrackingUtil.newTrackingMediaParams(request));
        // Bundle.getBoolean gives false for an absent key, so without the autoplay argument
        // nothing is opened here.
        if (getArguments().getBoolean(Extras.key(K.VIDEO.VIDEO_ISAUTOPLAY))) {
            mVideoView.open(mediaRequest, true);
        }
        return view;
    }

    /**
     * Lets the host stop playback before the view is destroyed; onDestroyView calls release again.
     */
    public void releaseVideo() {
        mVideoView.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mVideoView.release();
    }
}
