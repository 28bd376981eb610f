/*
 * Checks Google Analytics tracking under Robolectric by reading the hits that the analytics
 * library logs under tag "GAv4". Each such log line starts with the tracker id. One test sends
 * page and event params through NLTracking and its interceptors, and one plays a 40 s video in
 * NewPlayerActivity. The rest drive GATimer, GAMediaCollector and GAMediaTracker directly. Time
 * moves only when a test idles the main looper or advances ShadowSystemClock, so tick counts and
 * watched times are exact. The tests that send hits each use their own id, UA-T1 to UA-T5.
 */
package com.garlavo.android.tracking.ga;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;

import com.garlavo.ahl.K;
import com.garlavo.ahl.library.activity.NewPlayerActivity;
import com.garlavo.ahl.library.player.AHLVideoResuest;
import com.garlavo.ahl.library.player.PublishPointSupport;
import com.garlavo.android.common.application.extra.Extras;

import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.param.media.NLTrackingMediaParams;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaRequest;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NLGATrackerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * This tracker's hits only: trackers added by other tests stay in NLTracking.
     */
    private static List<String> hits(String trackerId) {
        // Matching the id plus a space keeps "UA-T1" from also taking the lines of a tracker with
        // an id such as "UA-T10"; the list keeps log order.
        return ShadowLog.getLogsForTag("GAv4").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith(trackerId + " ")).collect(Collectors.toList());
    }

    /**
     * The value stays any Object so that a test can pass a number or a string and see how the
     * tracker turns it into &ev.
     */
    private static NLTrackingBasicParams event(String action, Object value) {
        return new NLTrackingBasicParams().put("_trackType", "EVENT").put("_trackCategory", "Team")
                .put("_trackAction", action).put("_trackValue", value);
    }

    @Test
    public void trackSendsScreenViewsAndEventsThroughInterceptors() {
        NLTracking tracking = NLTracking.getInstance();
        // An interceptor that returns null drops the params: the event marked "drop" below gives
        // no hit, and every other hit carries the label "intercepted" as &el.
        tracking.addInterceptor(p -> p.get("drop") != null ? null : p.put("_trackLabel", "intercepted"));
        tracking.addTracker(new NLGATracker.Builder(mContext).setGaa("UA-T1").build());

        tracking.track(new NLTrackingBasicParams().put("_trackType", "PAGE").put("_pageName", "Home"));
        tracking.track(event("Follow", 5));
        tracking.track(event("Share", "abc"));
        // This event is sent last, so if the drop did not work a fourth hit would show at the end
        // of the list.
        tracking.track(event("Dropped", 1).put("drop", true));

        // The screen name stays on the tracker; a non-numeric value is sent as -1.
        assertEquals(List.of("UA-T1 {&t=screenview, &cd=Home}",
                "UA-T1 {&t=event, &ec=Team, &ea=Follow, &el=intercepted, &ev=5, &cd=Home}",
                "UA-T1 {&t=event, &ec=Team, &ea=Share, &el=intercepted, &ev=-1, &cd=Home}"), hits("UA-T1"));
    }

    @Test
    public void playedVodSendsStartMilestonesAndCompletion() {
        NLTracking.getInstance().addTracker(new NLGATracker.Builder(mContext).setGaa("UA-T3").build());
        String url = "http://localhost/recap.mp4";
        // MediaInfo takes the duration and the prepare delay in ms, so this is a 40 s clip that is
        // ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(40_000, 0));
        // The request travels in the intent under the namespaced key, and its description "Recap"
        // comes back as &el in each hit.
        Intent intent = new Intent().putExtra(Extras.key(K.VIDEO.VIDEO_REQUEST), new AHLVideoResuest()
                .setType(PublishPointSupport.TYPE.PROGRAM).setProgramID("p1").setVideoDescription("Recap").setVideoUrl(url));
        NewPlayerActivity player = Robolectric.buildActivity(NewPlayerActivity.class, intent).setup().get();
        // Idling one second past the 40 s duration lets the completion fire and the activity
        // finish before the asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(41));

        assertTrue(player.isFinishing());
        // Heartbeats every 10 s (VOD_DURATION), each milestone once, then COMPLETE and 100 PCT.
        assertEquals(List.of("START 0", "HEARTBEAT 10", "PCT 25", "HEARTBEAT 20", "PCT 50", "HEARTBEAT 30", "PCT 75",
                "COMPLETE 40", "PCT 100"), hits("UA-T3").stream()
                .map(hit -> hit.replaceAll(".*&ea=(\\w+), &el=Recap, &ev=(\\d+)}", "$1 $2")).collect(Collectors.toList()));
    }

    /**
     * Tick counts after each wait of the given seconds.
     */
    private static List<Integer> ticks(String settings, int... waits) {
        int[] count = {0};
        GATimer timer = new GATimer(settings, () -> count[0]++);
        timer.start();
        List<Integer> counts = new ArrayList<>();
        for (int wait : waits) {
            // The counts are cumulative: each entry is the total number of ticks after that wait,
            // not the ticks during it.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(wait));
            counts.add(count[0]);
        }
        timer.stop();
        return counts;
    }

    /**
     * In the first case the waits reach 10, 20, 49, 50 and 80 s. The ticks come at 10 and 20 s,
     * and then the 30 s segment counts from its start at 20 s, so the next ticks come at 50 and 80
     * s. That gives 1, 2, 2, 3, 4.
     */
    @Test
    public void timerTicksOnItsSegments() {
        // Every 10 s up to 20 s, then every 30 s.
        assertEquals(List.of(1, 2, 2, 3, 4), ticks("0-20,10|20+,30", 10, 10, 29, 1, 30));
        // A gap before the next segment ends the ticks.
        assertEquals(List.of(1, 1), ticks("0-10,10|20+,30", 10, 100));
    }

    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void timerKeepsTheRestOfAPausedIntervalAndRestartsOnANewSchedule() {
        int[] count = {0};
        GATimer timer = new GATimer("0-10,5|10+,20", () -> count[0]++);
        timer.start();
        idle(2);
        // The pause comes 2 s into a 5 s interval, so 3 s remain.
        timer.pause();
        // Ten paused seconds give no tick, because paused time does not count.
        idle(10);
        assertEquals(0, count[0]);
        timer.start();
        idle(2);
        assertEquals(0, count[0]);
        // Play time is now 2 + 2 + 1 = 5 s, so the tick comes after the 3 s left from before the
        // pause, not after a fresh 5 s.
        idle(1);
        assertEquals(1, count[0]);
        // at 10 s of play the 20 s segment begins
        idle(5);
        assertEquals(2, count[0]);
        // The next tick is due at 30 s of play, 20 s after the segment began, so 19 s give none
        // and the 20th second gives the third.
        idle(19);
        assertEquals(2, count[0]);
        idle(1);
        assertEquals(3, count[0]);
        // a new schedule counts from 0: ticks at 2, 4, 6, 8 and 10 s
        timer.reset("0-10,2");
        timer.start();
        idle(10);
        // The 3 earlier ticks plus five at 2 s intervals give 8.
        assertEquals(8, count[0]);
        timer.reset("0+,5");
        timer.start();
        // A reset with an empty schedule after start leaves nothing to tick, so the count stays at
        // 8.
        timer.reset("");
        idle(10);
        assertEquals(8, count[0]);
    }

    /**
     * A 100 s VOD player of the request at position[0]; position[1] counts the position reads.
     */
    private static MediaControl player(MediaRequest request, long[] position) {
        // The proxy answers by method name. Any method not listed returns null, and a call to a
        // method with a primitive result would then throw NullPointerException.
        return (MediaControl) Proxy.newProxyInstance(MediaControl.class.getClassLoader(),
                new Class<?>[]{MediaControl.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "getMediaRequest" -> request;
                    // The boxed types must match the interface: a long result needs a Long such as
                    // 100_000L, because an Integer fails with ClassCastException.
                    case "getDuration" -> 100_000L;
                    case "getCurrentPosition" -> {
                        position[1]++;
                        yield position[0];
                    }
                    case "isLive", "isFullScreen" -> false;
                    case "getDropFrameCount" -> 0;
                    case "getBandwidth" -> 0L;
                    default -> null;
                });
    }

    @Test
    public void mediaTrackerRules() {
        MediaRequest request = new MediaRequest("http://localhost/two.mp4", MediaRequest.TYPE_VOD);
        // destroying the first of two trackers stops its position updates only
        MediaAnalytics analytics = new NLGATracker.Builder(mContext).setGaa("UA-T4").build().getMediaAnalytics();
        long[] first = {0, 0};
        long[] second = {0, 0};
        MediaAnalytics.MediaTracker tracker = analytics.createTracker(player(request, first));
        analytics.createTracker(player(request, second));
        analytics.destroyTracker(tracker);
        // Three seconds of looper time let the remaining tracker poll, while the destroyed one
        // makes no read.
        idle(3);
        assertEquals(0, first[1]);
        assertTrue(second[1] > 0);

        // watched time leaves out every pause, and is 0 before prepare
        GAMediaCollector collector = new GAMediaCollector(player(request, first));
        collector.mediaOpened();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        assertEquals(0L, collector.getTrackingParams().get("_watchedTime"));
        collector.mediaPrepared();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        collector.mediaPaused();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        collector.mediaResume();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        collector.mediaPaused();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // 10 s before the first pause plus 10 s after the resume give 20 s; the two 5 s pauses and
        // the 10 minutes before prepare are left out.
        assertEquals(20L, collector.getTrackingParams().get("_watchedTime"));

        // without its script a tracker skips tracking
        Context noScripts = new ContextWrapper(mContext) {
            // Returning the wrapper itself keeps code that switches to the application context on
            // the null AssetManager, so no script can be read.
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public AssetManager getAssets() {
                return null;
            }
        };
        GAMediaTracker withoutScript = new GAMediaTracker(noScripts, player(request, first),
                GoogleAnalytics.getInstance(mContext).newTracker("UA-T5"));
        withoutScript.trackOpen();
        withoutScript.trackPrepared(0);
        // 80 s of a 100 s video passes the 25, 50 and 75 marks, yet no hit is expected.
        withoutScript.trackPositionUpdate(80_000);
        withoutScript.trackReset(false);
        withoutScript.trackCompletion();
        withoutScript.trackRelease(false);
        assertEquals(List.of(), hits("UA-T5"));
    }

    @Test
    public void seekSkipsTheMilestonesBeforeIt() {
        long[] position = {0, 0};
        MediaRequest request = new MediaRequest("http://localhost/clip.mp4", MediaRequest.TYPE_VOD);
        // The params are keyed by this request, and their name "Clip" comes back as &el.
        NLTracking.getInstance().putMediaTrackingParams(request, new NLTrackingMediaParams().setName("Clip"));
        MediaControl player = player(request, position);
        GAMediaTracker tracker = new GAMediaTracker(mContext, player,
                GoogleAnalytics.getInstance(mContext).newTracker("UA-T2"));
        tracker.trackOpen();
        tracker.trackPrepared(0);
        // The seek targets 50 s of the 100 s video, which is the 50% mark.
        tracker.trackSeek(50_000);
        // getCurrentPosition now returns 80 s, which is past 75% but short of 100%.
        position[0] = 80_000;
        tracker.trackPositionUpdate(80_000); // seek not completed: no milestone
        tracker.trackSeekCompleted();
        // Three updates at the same position still give only one PCT 75, because each milestone is
        // sent once.
        for (int i = 0; i < 3; i++) {
            tracker.trackPositionUpdate(80_000);
        }

        // 25 is skipped; 50, where the seek landed, and 75 are sent once each.
        assertEquals(List.of("UA-T2 {&t=event, &ec=Video, &ea=START, &el=Clip, &ev=0}",
                "UA-T2 {&t=event, &ec=Video, &ea=PCT, &el=Clip, &ev=50}",
                "UA-T2 {&t=event, &ec=Video, &ea=PCT, &el=Clip, &ev=75}"), hits("UA-T2"));
    }
}
