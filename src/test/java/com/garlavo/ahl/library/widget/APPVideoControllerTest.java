/*
 * Checks that the video controller turns playback events and pause or resume toggles into
 * PlayerCallback calls, with a VideoView playing over Robolectric's shadow media player. play
 * registers media info for one URL, attaches the controller to a new view, installs a callback
 * that appends each call as a string to mEvents, opens a VOD request and idles the looper so the
 * player has prepared and started. Each test then compares the whole recorded event list with the
 * expected sequence.
 */
package com.garlavo.ahl.library.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** APPVideoController driving the stand-in VideoView over ShadowMediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class APPVideoControllerTest {

    private static final String URL = "http://localhost/vod.mp4";

    /**
     * Filled in callback order; JUnit makes a new test instance per test, so each test starts with
     * an empty list.
     */
    private final List<String> mEvents = new ArrayList<>();

    private APPVideoController play(ShadowMediaPlayer.MediaInfo info) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
        Context context = RuntimeEnvironment.getApplication();
        VideoView view = new VideoView(context);
        APPVideoController controller = new APPVideoController(context);
        view.setVideoController(controller);
        // The callback is installed before open, so callbacks fired while the media is opened and
        // prepared are recorded.
        controller.setPlayerCallback(new APPVideoController.PlayerCallback() {
            @Override
            public void onPreparing(MediaRequest mediaRequest) {
                mEvents.add("preparing");
            }

            @Override
            public void onPrepared() {
                mEvents.add("prepared");
            }

            @Override
            public void onError(CharSequence error) {
                mEvents.add("error " + error);
            }

            @Override
            public void onCompletion() {
                mEvents.add("completion");
            }

            @Override
            public void resumeMedia() {
                mEvents.add("resume");
            }

            @Override
            public void pauseMedia() {
                mEvents.add("pause");
            }
        });
        view.open(new MediaRequest(URL, MediaRequest.TYPE_VOD), true);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void toggleReachesCallback() {
        APPVideoController controller = play(new ShadowMediaPlayer.MediaInfo(60000, 0));
        assertTrue(controller.isPlaying());
        controller.togglePauseResume();
        assertFalse(controller.isPlaying());
        controller.togglePauseResume();
        assertTrue(controller.isPlaying());
        // After the initial prepared event, each toggle reaches the callback exactly once, as
        // pause then resume.
        assertEquals(Arrays.asList("prepared", "pause", "resume"), mEvents);
    }

    @Test
    public void errorReachesOnlyCallback() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // Error scheduled 1000 ms into playback with what MEDIA_ERROR_UNKNOWN (1) and extra
        // MEDIA_ERROR_IO (-1004); the expected text shows both codes in that order.
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        APPVideoController controller = play(info);
        // Two seconds of looper time passes the 1000 ms error point but stays far short of the
        // 60000 ms end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // handled: no completion follows the error
        assertEquals(Arrays.asList("prepared", "error MediaPlayer error 1 (-1004)"), mEvents);
        // The extra code is kept on the view's last error, not only in the message text.
        assertEquals(MediaPlayer.MEDIA_ERROR_IO, controller.getVideoView().getLastError().extra);
        assertFalse(controller.isPlaying());
    }
}
