/*
 * Drives the launch screen against a stub HTTP server serving files from stubs/feeds, with each
 * feed URL pointed at one of its files. Before each test the server starts, the config manager is
 * initialised and the three feeds point at the normal files; a test swaps in other file names to
 * reach one outcome. launch builds the splash and alternates short sleeps with looper idles until
 * a dialog shows or the splash finishes, and press clicks a dialog button and reports which
 * activity, if any, was started. Outcomes checked are phone and tablet home, offline, upgrade,
 * alert, geo-block and server-down dialogs, token login and session end.
 */
package com.garlavo.ahl.library.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.account.AHLAccountService;
import com.garlavo.ahl.library.player.AHLVideoResuest;
import com.garlavo.ahl.library.player.PublishPointSupport;
import com.garlavo.ahl.phone.activity.MainActivity;
import com.garlavo.ahl.tablet.activity.MainActivityTablet;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.media.control.VideoView;
import com.garlavo.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Application context used for shared preferences, resource strings and the config manager.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private StubServer mServer;
    private SplashActivity mSplash;

    @Before
    public void setUp() throws Exception {
        // The second argument matches the token that savedTokenLogsInUntilTheServerEndsTheSession
        // saves; feed URLs are always built from getBaseUrl, not a fixed port.
        mServer = new StubServer(new File("stubs/feeds"), "t1").start(0);
        ConfigManager.init(mApp);
        // The default feeds give the success path, where no dialog appears and the splash opens
        // home.
        feeds("config.json", "lib_config.json", "dl.json");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Each argument is a file name under the server's base URL; a name the server has no file for,
     * such as missing.json, makes that feed fail.
     */
    private void feeds(String config, String libConfig, String dl) {
        ConfigManager.putParam("configFeedUrl", mServer.getBaseUrl() + "/" + config);
        ConfigManager.putParam("libConfigFeedUrl", mServer.getBaseUrl() + "/" + libConfig);
        ConfigManager.putParam("dlFeedUrl", mServer.getBaseUrl() + "/" + dl);
    }

    /** Launches the splash and runs it until it shows a dialog or finishes; gives the dialog's text. */
    private String launch() throws Exception {
        mSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Up to 500 rounds of a 10 ms sleep, about five seconds of real time; the sleep lets work
        // outside the looper progress between idles, and the loop stops early once a dialog shows
        // or the splash finishes.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null && !mSplash.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null means no dialog appeared, which the success-path tests assert.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Presses the dialog's button; gives the screen the splash opened, or null. */
    private Intent press(int button) {
        // Every dialog button tested ends the splash, so finishing is asserted before the started
        // intent is read; a null result means it closed without opening anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(mSplash.isFinishing());
        return shadowOf(mSplash).getNextStartedActivity();
    }

    private String string(int res) {
        return mApp.getString(res);
    }

    @Test
    public void launchOpensPhoneHomeWithTheMainTabs() throws Exception {
        assertNull(launch());
        Intent home = shadowOf(mSplash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Builds home from the splash's own intent to check the phone home has three tabs with
        // Schedule in the middle.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Schedule", ((TextView) tabs.getChildAt(1)).getText().toString());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void largeScreenOpensTabletHome() throws Exception {
        assertNull(launch());
        assertEquals(MainActivityTablet.class.getName(),
                shadowOf(mSplash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineConfigShowsErrorWhoseExitCloses() throws Exception {
        feeds("missing.json", "lib_config.json", "dl.json");
        assertEquals(string(R.string.APP_OFF_LINE_ERROR), launch());
        assertNull(press(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void invalidAppWithLinkOpensTheLink() throws Exception {
        feeds("config_invalid_link.json", "lib_config.json", "dl.json");
        // The message comes from the feed text, not resources; the positive button opens a view
        // intent whose data names the app's package id.
        assertEquals("A new version of the app is available.", launch());
        Intent link = press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().contains("id=com.garlavo.ahl"));
    }

    @Test
    public void invalidAppWithoutLinkShowsError() throws Exception {
        feeds("config_invalid.json", "lib_config.json", "dl.json");
        assertEquals("This version of the app is no longer supported.", launch());
        // Without a link in the feed, the same button only closes the splash.
        assertNull(press(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void systemAlertGoesHomeOnOk() throws Exception {
        feeds("config_alert.json", "lib_config.json", "dl.json");
        assertEquals("Tonight's games start 30 minutes late.", launch());
        // An alert from the config feed still continues to the phone home once acknowledged.
        assertEquals(MainActivity.class.getName(), press(AlertDialog.BUTTON_POSITIVE).getComponent().getClassName());
    }

    @Test
    public void geoBlockPageShowsGeoAlert() throws Exception {
        // A page served in place of the dl feed maps to a resource message rather than feed text.
        feeds("config.json", "lib_config.json", "geo.html");
        assertEquals(string(R.string.ALERT_DIALOG_BLOCKED_GEO), launch());
        assertNull(press(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void serverDownPageShowsServerDown() throws Exception {
        feeds("config.json", "lib_config.json", "server_down.html");
        assertEquals(string(R.string.ALERT_DIALOG_SERVER_DOWN), launch());
        assertNull(press(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void savedTokenLogsInUntilTheServerEndsTheSession() throws Exception {
        // Saves the token the stub server was started with, so launch logs in against the server.
        mApp.getSharedPreferences("account", 0).edit().putString("token", "t1").commit();
        assertNull(launch());
        assertTrue(AHLAccountService.getInstance().isAccountLogin());

        String url = mServer.getBaseUrl() + "/game.mp4";
        // A 600000 ms clip, ten minutes, so playback cannot end while the loop below advances the
        // clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        Intent intent = new Intent().putExtra(Extras.key(K.VIDEO.VIDEO_REQUEST),
                new AHLVideoResuest().setType(PublishPointSupport.TYPE.GAME).setVideoUrl(url));
        NewPlayerActivity player = Robolectric.buildActivity(NewPlayerActivity.class, intent).setup().get();
        // Asks the server to end the session; the loop then advances looper time a second at a
        // time, up to 100 seconds, so delayed work can run and raise the dialog.
        HttpDataService.getRemoteData(mServer.getBaseUrl() + "/account/end");
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
        // Session end leaves the user logged out and the game paused, and the dialog's positive
        // button closes the player.
        assertFalse(AHLAccountService.getInstance().isAccountLogin());
        assertFalse(((VideoView) player.findViewById(R.id.player_video)).isPlaying());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void noTokenStaysLoggedOutWithoutCall() throws Exception {
        // Captures standard output because the stub server's request log shows which calls were
        // made; the finally block restores it even when launch fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            assertNull(launch());
        } finally {
            System.setOut(out);
        }
        // The dl feed must have been fetched while no login request was sent, since no token was
        // saved.
        assertTrue(log.toString().contains("GET /dl.json"));
        assertFalse(log.toString().contains("/account/login"));
        assertFalse(AHLAccountService.getInstance().isAccountLogin());
    }

    @Test
    public void libConfigDownShowsOfflineError() throws Exception {
        // A failing library config feed gives the same offline error as a failing main config
        // feed.
        feeds("config.json", "missing.json", "dl.json");
        assertEquals(string(R.string.APP_OFF_LINE_ERROR), launch());
    }
}
