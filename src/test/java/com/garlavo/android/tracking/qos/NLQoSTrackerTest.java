/*
 * Checks QoS tracking under Robolectric. One test plays a 60 s video in a VideoView with an
 * NLQoSTracker that posts to a local StubServer, then reads the posted JSON. One test covers
 * QoSUtil's user id, network type and session renewal. One fills a QoSMediaCollector from a
 * default-valued proxy player and passes its map through qos.js and the QoSParamUtil checks. All
 * time is fake: the main looper is idled, and ShadowSystemClock is advanced or put into deep
 * sleep.
 */
package com.garlavo.android.tracking.qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.js.JSTrackingEngine;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.VideoView;
import com.garlavo.stubs.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NLQoSTrackerTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void playedVodPostsItsQoSMediaData() throws Exception {
        StubServer server = new StubServer(new File("stubs/feeds")).start(0);
        String url = "http://127.0.0.1/qos-vod.mp4";
        // The clip is 60 s long and takes 700 ms to prepare, and that delay comes back as
        // _startupTime "700".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 700));
        // The interval is in ms, giving a heartbeat every 10 s.
        NLTracking.getInstance().addTracker(new NLQoSTracker.Builder(mApp).setServerUrl(server.getBaseUrl() + "/qos")
                .setUpdateInterval(10000).setSiteId("site1").setProductId("ahl").build());
        VideoView video = new VideoView(mApp);
        video.open(new MediaRequest(url, MediaRequest.TYPE_VOD), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(21000)); // prepared, then 2 heartbeats
        video.release();
        // The loop re-reads the size of this same list, so it relies on the server adding posts to
        // it; it gives up after 100 × 50 ms = 5 s.
        List<String> posts = server.getQosPosts();
        for (int i = 0; i < 100 && posts.size() < 4; i++) {
            Thread.sleep(50);
        }
        assertEquals(4, posts.size());
        JSONObject quit = new JSONObject(posts.get(3));
        assertEquals("QUIT", quit.getString("_mediaAction"));
        // The first and last posts share one _viewID, so a single view spans the whole playback.
        assertEquals(new JSONObject(posts.get(0)).getString("_viewID"), quit.getString("_viewID"));
        assertEquals("700", quit.getString("_startupTime"));
        // The video is prepared at 0.7 s and released at 21 s, which is 20.3 s of play, sent as
        // whole seconds.
        assertEquals("20", quit.getString("_watchedTime"));
        assertEquals("site1", quit.getString("siteID"));
        assertEquals("HEARTBEAT", new JSONObject(posts.get(1)).getString("_mediaAction"));
    }

    @Test
    public void qosUtilRules() {
        NLTrackingBasicParams params = new NLTrackingBasicParams().put("userId", "ab");
        // userId "ab" is replaced, and _networkType is added; Robolectric's default active network
        // is a mobile one, which is reported as "carrier".
        QoSUtil.initTrackingParameters(mApp, params);
        assertEquals("54-57", params.get("userId"));
        assertEquals("carrier", params.get("_networkType"));
        ConnectivityManager cm = mApp.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", QoSUtil.getNetworkType(mApp));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("unknown", QoSUtil.getNetworkType(mApp));

        // a stored id from long ago, so that a renewed one differs
        SharedPreferences prefs = mApp.getSharedPreferences(mApp.getPackageName(), 0);
        String idKey = "com.garlavo.android.tracking.qos.key.session_id";
        prefs.edit().putString(idKey, "1").apply();
        // A true call followed by a false call 29 minutes later keeps "1", while 30 minutes apart
        // renews the id.
        QoSUtil.resetSessionIfNeeded(mApp, true);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(29));
        QoSUtil.resetSessionIfNeeded(mApp, false);
        assertEquals("1", QoSUtil.getSessionID(mApp, false));
        QoSUtil.resetSessionIfNeeded(mApp, true);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        QoSUtil.resetSessionIfNeeded(mApp, false);
        String renewed = QoSUtil.getSessionID(mApp, false);
        assertNotEquals("1", renewed);
        // Time alone does not renew the id: 31 minutes later getSessionID still gives the renewed
        // one.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        assertEquals(renewed, QoSUtil.getSessionID(mApp, false));
        // time in deep sleep counts too
        prefs.edit().putString(idKey, "1").apply();
        QoSUtil.resetSessionIfNeeded(mApp, true);
        // simulateDeepSleep moves elapsedRealtime but not uptimeMillis, so the renewal shows the
        // gap is not measured with uptime.
        ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(30));
        QoSUtil.resetSessionIfNeeded(mApp, false);
        assertNotEquals("1", QoSUtil.getSessionID(mApp, false));
    }

    @Test
    public void collectorAndParamRules() throws Exception {
        // a player whose getters all give 0, false or null
        MediaControl player = (MediaControl) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MediaControl.class}, (p, m, a) -> Array.get(Array.newInstance(m.getReturnType(), 1), 0));
        QoSMediaCollector collector = new QoSMediaCollector(player);
        Map<String, Object> notOpened = collector.getHashMap();
        notOpened.put("siteID", "s");
        // The collector's map from before any open, with a siteID added, makes qos.js report
        // errorCode "EVENTUNDEFINED".
        Map<String, String> undefined = JSTrackingEngine.getInstance(mApp).require("js/qos.js").trackMedia(notOpened);
        assertEquals("EVENTUNDEFINED", undefined.get("errorCode"));
        // checkQoSMedia rejects that result, while checkQoSEvent accepts an EVENTUNDEFINED result
        // that has two more entries.
        assertFalse(QoSUtil.QoSParamUtil.checkQoSMedia(undefined, notOpened));
        assertTrue(QoSUtil.QoSParamUtil.checkQoSEvent(Map.of("errorCode", "EVENTUNDEFINED", "a", "1", "b", "2"), notOpened));

        collector.mediaOpened();
        // 400000 ms comes back as _startupTime "300000", so the startup time is capped there.
        collector.mediaPrepared(400000);
        collector.trackOnBufferTime(1200);
        // The buffer times are joined with "|" in the order they are reported.
        collector.trackOnBufferTime(350);
        Map<String, Object> first = collector.getHashMap();
        assertEquals("300000", first.get("_startupTime"));
        assertEquals("1200|350", first.get("_bufferTime"));
        // After a prepare of -5 ms, a reset and a release, the snapshot shows _startupTime "0", a
        // QUIT action and no _bufferTime.
        collector.mediaPrepared(-5);
        collector.mediaReset();
        collector.mediaRelease();
        Map<String, Object> snapshot = collector.getHashMap();
        // Each getHashMap call raises _msgID by one: this snapshot has 1 and the next call has 2.
        assertEquals("1", snapshot.get("_msgID"));
        assertEquals("0", snapshot.get("_startupTime"));
        assertEquals("QUIT", snapshot.get("_mediaAction"));
        assertNull(snapshot.get("_bufferTime"));
        assertEquals("2", collector.getHashMap().get("_msgID"));

        // watched time is 0 before prepare, and leaves out every pause
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        collector.mediaOpened();
        // Read between open and prepare, the watched time is 0, even though 10 minutes passed
        // before the open.
        assertEquals(0L, collector.getHashMap().get("_watchedTime"));
        collector.mediaPrepared(0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        collector.mediaPaused();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        collector.mediaResume();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        collector.mediaPaused();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // 10 s before the first pause plus 10 s after the resume give 20 s; both 5 s pauses are
        // left out.
        assertEquals(20L, collector.getHashMap().get("_watchedTime"));
    }
}
