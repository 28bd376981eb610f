/*
 * Checks the player screen under Robolectric by building a video request, passing it to the
 * activity as an intent extra and draining the main looper so the shadow media player has prepared
 * and started before any assertion. Playback to the end, the back control, load errors, session
 * time-out broadcasts and the tracking parameters derived from a request are each driven through
 * the activity's views, broadcasts or the tracking singleton. Only the URL registered in open has
 * media info, so a request naming another URL takes the error path tested below.
 */
package com.garlavo.ahl.library.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.account.AHLAccountService;
import com.garlavo.ahl.library.player.AHLVideoResuest;
import com.garlavo.ahl.library.player.PublishPointSupport.TYPE;
import com.garlavo.ahl.library.widget.APPVideoController;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.tracking.core.NLTracking;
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
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewPlayerActivityTest {

    /**
     * Default media URL; open registers it with the shadow player as a 5000 ms clip, and request
     * points every request at it.
     */
    private static final String URL = "http://127.0.0.1/vod.mp4";

    /**
     * Registers the clip before the activity is built because setup opens the request's URL, then
     * idles the looper so the posted prepare and start work has run and isPlaying is already true
     * on return.
     */
    private static NewPlayerActivity open(AHLVideoResuest request) {
        // MediaInfo(5000, 0) means a 5000 ms duration with no preparation delay, so the clip ends
        // five seconds after it starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent intent = new Intent().putExtra(Extras.key(K.VIDEO.VIDEO_REQUEST), request);
        NewPlayerActivity activity = Robolectric.buildActivity(NewPlayerActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Fixed ids, names and URL; tracksTheParamsOfTheRequest expects exactly these values back in
     * the tracking map.
     */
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
        // Six seconds of looper time passes the end of the 5000 ms clip, so completion fires and
        // the activity finishes with its player result code.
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
    public void errorHidesLoadingAndShowsIt() {
        // No media info exists for none.mp4, so loading fails; the loading panel must end up
        // hidden and the toast must carry the same message the view kept as its last error.
        NewPlayerActivity activity = open(request(TYPE.PROGRAM).setVideoUrl("http://127.0.0.1/none.mp4"));
        assertEquals(View.GONE, activity.findViewById(R.id.m_background_panel).getVisibility());
        assertEquals(video(activity).getLastError().message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeOutWhileLoggedOut() throws Exception {
        NewPlayerActivity program = open(request(TYPE.PROGRAM));
        // No saved token: logged out.
        AHLAccountService.getInstance().loginByToken(program);
        // The same time-out broadcast is handled by request type: a program keeps playing and only
        // toasts the no-access text, while a game pauses and shows a dialog whose positive button
        // closes the player.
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

    /**
     * Opens a player for the request, checks which data source type it chose, and converts the
     * tracking parameters for that media into a map so whole maps can be compared.
     */
    private static Map<String, Object> tracked(AHLVideoResuest request, int dataSourceType) {
        MediaRequest played = video(open(request)).getMediaRequest();
        assertEquals(dataSourceType, played.getDataSourceType());
        return NLTracking.getInstance().getMediaTrackingParams(played).toMap();
    }

    /**
     * Arguments alternate key then value; each key is cast to String and a later duplicate key
     * overwrites the earlier value.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void tracksTheParamsOfTheRequest() {
        // Fields every game request reports: its game id as media id, the description, date, both
        // team names and the URL as publish point.
        Object[] game = {"_isGame", true, "_mediaId", "g1", "_mediaName", "Game 1", "_gameStartDate", "2024-03-01",
                "_awayTeamName", "A", "_homeTeamName", "H", "_publishPoint", URL};
        Map<String, Object> vodGame = map(game);
        // A VOD game adds the VOD media status and streamType "1" to the shared game fields.
        vodGame.putAll(map("_mediaStatus", "VOD", "streamType", "1"));
        assertEquals(vodGame, tracked(request(TYPE.GAME), MediaRequest.TYPE_VOD));
        // A program reports its program id as media id and carries no game, date or team fields.
        assertEquals(map("_mediaId", "p1", "_mediaName", "Game 1", "_mediaStatus", "VOD", "_publishPoint", URL, "streamType", "1"),
                tracked(request(TYPE.PROGRAM), MediaRequest.TYPE_VOD));
        Map<String, Object> liveGame = map(game);
        // A live game has no VOD status; it adds gameStatus "3", streamType "0" and GameId
        // repeating the game id.
        liveGame.putAll(map("gameStatus", "3", "streamType", "0", "GameId", "g1"));
        assertEquals(liveGame, tracked(request(TYPE.GAME).setLive(true), MediaRequest.TYPE_LIVE));
    }
}
