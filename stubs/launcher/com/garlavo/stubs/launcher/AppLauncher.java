// Host launcher, not part of the app: starts the app under Robolectric (the Android host on this
// machine) against the local server stand-in and prints what a user would see. Run by stubs/start.
package com.garlavo.stubs.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.activity.NewPlayerActivity;
import com.garlavo.ahl.library.activity.SplashActivity;
import com.garlavo.ahl.library.player.AHLVideoResuest;
import com.garlavo.ahl.library.player.PublishPointSupport;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.VideoView;
import com.garlavo.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private Dialog mLastDialog;
    private Toast mLastToast;

    @Test
    public void launch() throws Exception {
        boolean tablet = "tablet".equals(System.getProperty("launch.device"));
        RuntimeEnvironment.setQualifiers(tablet ? "large-land" : "normal-port");
        StubServer server = new StubServer(new File("stubs/feeds"));
        String token = System.getProperty("launch.token");
        if (token != null) {
            server.addToken(token);
            RuntimeEnvironment.getApplication().getSharedPreferences("account", 0).edit().putString("token", token).commit();
        }
        server.start(0);
        ConfigManager.init(RuntimeEnvironment.getApplication());
        for (String feed : new String[]{"configFeedUrl", "libConfigFeedUrl", "dlFeedUrl"}) {
            String file = System.getProperty("launch." + feed, feed.replace("FeedUrl", "").replace("libConfig", "lib_config") + ".json");
            ConfigManager.putParam(feed, server.getBaseUrl() + "/" + file);
        }
        ShadowLog.stream = System.out;
        System.out.println("== " + (tablet ? "tablet" : "phone") + ": SplashActivity");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent home = null;
        for (int i = 0; i < 400 && home == null && !splash.isFinishing(); i++) {
            step(100);
            home = shadowOf(splash).getNextStartedActivity();
        }
        if (home == null || home.getComponent() == null) {
            System.out.println(home != null ? "== opens " + home.getDataString() : "== splash stopped" + (splash.isFinishing() ? " (closed)" : ""));
            server.stop();
            return;
        }
        System.out.println("== opens " + home.getComponent().getShortClassName());
        Activity main = Robolectric.buildActivity(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup().get();
        step(500);
        printTexts("   ", main.getWindow().getDecorView());
        String video = System.getProperty("launch.video");
        if (video != null) {
            play(video, server);
        }
        server.stop();
    }

    private void play(String url, StubServer server) throws Exception {
        int duration = Integer.getInteger("launch.duration", 30000);
        if (duration > 0) {
            // 0: no media behind the URL, so the player fails to open it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 500));
        }
        AHLVideoResuest request = new AHLVideoResuest();
        request.setType(PublishPointSupport.TYPE.valueOf(System.getProperty("launch.type", "PROGRAM")));
        request.setVideoUrl(url);
        request.setVideoDescription(System.getProperty("launch.name", "Highlights"));
        request.setGameID(System.getProperty("launch.id", "1"));
        request.setProgramID(System.getProperty("launch.id", "1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPlayerActivity.class)
                .putExtra(Extras.key(K.VIDEO.VIDEO_REQUEST), request);
        VideoView.addMediaAnalytics(new MediaAnalytics() {
            @Override
            public MediaTracker createTracker(MediaControl player) {
                return (MediaTracker) Proxy.newProxyInstance(MediaTracker.class.getClassLoader(), new Class<?>[]{MediaTracker.class},
                        (tracker, event, args) -> {
                            System.out.println("== player: " + event.getName() + (args == null ? "" : Arrays.toString(args)));
                            return null;
                        });
            }

            @Override
            public void destroyTracker(MediaTracker tracker) {
            }
        });
        System.out.println("== NewPlayerActivity: " + request.getType() + " " + url);
        ActivityController<NewPlayerActivity> controller = Robolectric.buildActivity(NewPlayerActivity.class, intent).setup();
        Activity player = controller.get();
        VideoView video = player.findViewById(R.id.player_video);
        Integer endSession = Integer.getInteger("launch.endSession");
        for (int i = 0; i < 3600 && !player.isFinishing(); i++) {
            if (endSession != null && i == endSession) {
                System.out.println("== the sign-in server ends the sessions");
                HttpDataService.getRemoteData(server.getBaseUrl() + "/account/end");
            }
            step(1000);
            if (video.getLastError() != null && !player.isFinishing()) {
                System.out.println("== loading panel " + (player.findViewById(R.id.m_background_panel).isShown() ? "shown" : "hidden")
                        + "; user presses back");
                player.onBackPressed();
            }
        }
        System.out.println("== player finished, result " + shadowOf(player).getResultCode());
        controller.pause().stop().destroy();
        step(1000);
        for (String post : server.getQosPosts()) {
            System.out.println("== QoS server received " + post);
        }
    }

    /** Lets the app run for the given time and shows any new dialog; a user presses its first button. */
    private void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(20);
        } catch (InterruptedException ignored) {
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != mLastToast) {
            mLastToast = toast;
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != mLastDialog && dialog.isShowing()) {
            mLastDialog = dialog;
            System.out.println("== dialog");
            printTexts("   ", dialog.getWindow().getDecorView());
            Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            System.out.println("== user presses " + button.getText());
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void printTexts(String indent, View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(indent, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
