package com.garlavo.ahl.library.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.account.AHLAccountService;
import com.garlavo.ahl.library.player.AHLVideoResuest;
import com.garlavo.ahl.library.player.PublishPointSupport.TYPE;
import com.garlavo.ahl.library.util.TrackingUtil;
import com.garlavo.ahl.library.widget.APPVideoController;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewPlayerActivityTest {

    private static final String URL = "http://127.0.0.1/vod.mp4";

    private static NewPlayerActivity open(AHLVideoResuest request) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent intent = new Intent().putExtra(Extras.key(K.VIDEO.VIDEO_REQUEST), request);
        NewPlayerActivity activity = Robolectric.buildActivity(NewPlayerActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static AHLVideoResuest request(TYPE type) {
        return new AHLVideoResuest().setType(type).setGameID("g1").setProgramID("p1").setVideoDescription("Game 1")
                .setVideoUrl(URL).setGameDate("2024-03-01").setAwayTeamName("A").setHomeTeamName("H");
    }

    private static VideoView video(NewPlayerActivity activity) {
        return activity.findViewById(R.id.player_video);
    }

    @Test
    public void playsToTheEndAndFinishes() {
        NewPlayerActivity activity = open(request(TYPE.PROGRAM));
        assertTrue(video(activity).isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(activity.isFinishing());
        assertEquals(NewPlayerActivity.S_VIDEO_PLAYER_CODE_RESULT, shadowOf(activity).getResultCode());
    }

    @Test
    public void backControlFinishes() {
        NewPlayerActivity activity = open(request(TYPE.PROGRAM));
        APPVideoController controller = activity.findViewById(R.id.player_controller);
        ((ViewGroup) controller.getControlBars().get(0)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeOutWhileLoggedOut() throws Exception {
        NewPlayerActivity program = open(request(TYPE.PROGRAM));
        // No saved token: logged out.
        AHLAccountService.getInstance().loginByToken(program);
        program.sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_ACCOUNT_SESSION_TIME_OUT)));
        shadowOf(getMainLooper()).idle();
        assertEquals(program.getString(R.string.ACCOUNT_CODE_NOACCESS), ShadowToast.getTextOfLatestToast());
        assertTrue(video(program).isPlaying());

        NewPlayerActivity game = open(request(TYPE.GAME));
        game.sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_ACCOUNT_SESSION_TIME_OUT)));
        shadowOf(getMainLooper()).idle();
        assertFalse(video(game).isPlaying());
        assertFalse(game.isFinishing());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    private static NLTrackingBasicParams tracked(AHLVideoResuest request, int dataSourceType) {
        MediaRequest played = video(open(request)).getMediaRequest();
        assertEquals(dataSourceType, played.getDataSourceType());
        return NLTracking.getInstance().getMediaTrackingParams(played);
    }

    @Test
    public void tracksTheParamsOfTheRequest() {
        AHLVideoResuest game = request(TYPE.GAME);
        AHLVideoResuest program = request(TYPE.PROGRAM);
        AHLVideoResuest live = request(TYPE.GAME).setLive(true);
        assertEquals(TrackingUtil.newTrackingGameParams(game).toMap(), tracked(game, MediaRequest.TYPE_VOD).toMap());
        assertEquals(TrackingUtil.newTrackingMediaParams(program).toMap(), tracked(program, MediaRequest.TYPE_VOD).toMap());
        assertEquals(TrackingUtil.newTrackingMediaParams(live, URL).toMap(), tracked(live, MediaRequest.TYPE_LIVE).toMap());
    }
}
