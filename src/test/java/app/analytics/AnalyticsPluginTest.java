/*
 * Calls the analytics method channel from a started app and checks the effects on the
 * ConvivaTracker obtained from the Koin root scope. Tests inspect the tracker's sessionInfo and
 * the maps its build methods produce. Once a session exists, they swap in a RecordingAnalytics
 * client so that later calls reaching the Conviva client can be compared as an ordered list. A
 * session has to be started first; before that, calls are answered but change nothing.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.conviva.ConvivaReporter;
import app.conviva.ConvivaTracker;
import com.conviva.sdk.ConvivaVideoAnalytics;
import com.melvato.horizonx.DartSide;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import kotlin.jvm.JvmClassMappingKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * horizon_analytics, called from the Dart side of the started app: each call reaches ConvivaTracker
 * (the ConvivaReporter that the calrolin module binds) and through it the served Conviva client.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginTest {

    private static final String CHANNEL = "horizon_analytics";
    /**
     * Robolectric's application context is used only to build recording clients.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private DartSide dart;
    private ConvivaTracker tracker;

    /** The Conviva client the tracker built, recording what it is handed before doing its own work. */
    static final class RecordingAnalytics extends ConvivaVideoAnalytics {
        final List<String> calls = new ArrayList<>();

        RecordingAnalytics(Context context) {
            // Built with its own single-thread executor and a callback that does nothing.
            super(context, Executors.newSingleThreadExecutor(), analytics -> { });
        }

        @Override public void reportPlaybackEvent(String event, Map<String, Object> tags) {
            // Copying into a TreeMap sorts the tags by key, so the recorded string does not depend
            // on HashMap order (appName, category, contentId, errorCode).
            calls.add("event " + event + " " + new java.util.TreeMap<>(tags));
            super.reportPlaybackEvent(event, tags);
        }
        @Override public void reportPlaybackEvent(String event) {
            calls.add("event " + event);
            super.reportPlaybackEvent(event);
        }
        @Override public void reportPlaybackEnded() {
            calls.add("ended");
            super.reportPlaybackEnded();
        }
        @Override public void reportPlaybackFailed(String message, Map<String, Object> metadata) {
            // Only the viewer id is taken from the failure metadata; the last test step expects it
            // to be the current viewer.
            calls.add("failed " + message + " " + metadata.get("Conviva.viewerId"));
            super.reportPlaybackFailed(message, metadata);
        }
        @Override public void setContentInfo(Map<String, Object> info) {
            // Records four fields. A missing field prints as "null" and an empty string prints as
            // nothing, which gives the double space in "content  DASH BE c-9".
            calls.add("content " + info.get("Conviva.streamUrl") + " " + info.get("manifestType") + " "
                    + info.get("backofficeLocation") + " " + info.get("contentId"));
            super.setContentInfo(info);
        }
        @Override public void release() {
            calls.add("release");
            super.release();
        }
    }

    @Before
    public void start() {
        dart = DartSide.start(null);
        // Looks up ConvivaReporter through its Kotlin class and casts the result to
        // ConvivaTracker; the cast fails if a different implementation is bound.
        tracker = (ConvivaTracker) GlobalContext.get().getKoin().getRootScope()
                .get(JvmClassMappingKt.getKotlinClass(ConvivaReporter.class), null, null);
    }

    @After
    public void finish() {
        if (dart != null) dart.finish();
    }

    /**
     * Every call here must be answered without an error. Tests of bad arguments therefore expect
     * them to be dropped silently rather than rejected.
     */
    private DartSide.Reply call(String method, Object args) {
        DartSide.Reply reply = dart.call(CHANNEL, method, args);
        assertTrue(method + " answered", reply.done);
        assertNull(method + " failed: " + reply.errorCode, reply.errorCode);
        return reply;
    }

    /**
     * Nests the device and configuration maps under the keys startSession reads. The stream type
     * decides Conviva.isLive: "LIVE" gives true and "VOD" gives false.
     */
    private static Map<String, Object> session(String viewerId, String streamType) {
        Map<String, Object> device = new HashMap<>();
        device.put("viewerId", viewerId);
        device.put("streamUrl", "http://127.0.0.1/first.mpd");
        device.put("streamType", streamType);
        device.put("appVersion", "7.1");
        Map<String, Object> configuration = new HashMap<>();
        configuration.put("convivaKey", "key-1");
        configuration.put("convivaURL", "http://127.0.0.1:9/gateway");
        Map<String, Object> args = new HashMap<>();
        args.put("deviceMetadata", device);
        args.put("configuration", configuration);
        return args;
    }

    @Test
    public void aSessionCarriesTheValuesGivenToTheConvivaClient() {
        call("startSession", session("viewer-1", "LIVE"));
        assertNotNull("the Conviva client was built", tracker.videoAnalytics);
        assertTrue(tracker.sessionStarted);
        assertEquals("viewer-1", tracker.sessionInfo.getDeviceInfo().getViewerId());
        assertEquals("key-1", tracker.sessionInfo.getSettingsInfo().getConvivaKey());
        // The configuration's convivaURL reaches the init params under gatewayUrl.
        assertEquals("http://127.0.0.1:9/gateway", tracker.buildInitParams(tracker.sessionInfo.getSettingsInfo()).get("gatewayUrl"));
        Map<String, Object> started = tracker.buildMetadata(tracker.sessionInfo);
        assertEquals(true, started.get("Conviva.isLive"));
        assertEquals("7.1", started.get("appVersion"));

        // a second start keeps the running session
        ConvivaVideoAnalytics first = tracker.videoAnalytics;
        // A second start while a session runs is ignored entirely: the client and viewer-1 both
        // stay.
        call("startSession", session("viewer-2", "VOD"));
        assertSame(first, tracker.videoAnalytics);
        assertEquals("viewer-1", tracker.sessionInfo.getDeviceInfo().getViewerId());

        // The recorder is swapped in only after the start, so it sees only later calls.
        RecordingAnalytics client = new RecordingAnalytics(context);
        tracker.videoAnalytics = client;

        Map<String, Object> content = new HashMap<>();
        content.put("contentId", "c-9");
        content.put("duration", 3600);
        // setMetadata pushes content info at once; the first expected entry still carries
        // first.mpd and no manifest type or backoffice location.
        call("setMetadata", content);
        assertEquals(3600, tracker.sessionInfo.getCustomInfo().getDuration());
        call("setStreamUrl", "http://127.0.0.1/second.mpd");
        call("trackManifestType", "DASH");
        call("trackBackofficeLocation", "BE");
        assertEquals("http://127.0.0.1/second.mpd", tracker.sessionInfo.getDeviceInfo().getStreamUrl());
        assertEquals("DASH", tracker.sessionInfo.getCustomInfo().getManifestType());
        assertEquals("BE", tracker.sessionInfo.getCustomInfo().getBackofficeLocation());

        // The update carries only viewerId and replaces the device info as a whole, which empties
        // the stream URL while the custom info remains.
        Map<String, Object> device = new HashMap<>();
        device.put("viewerId", "viewer-3");
        Map<String, Object> update = new HashMap<>();
        update.put("deviceMetadata", device);
        call("updateDeviceMetadata", update);
        assertEquals("viewer-3", tracker.sessionInfo.getDeviceInfo().getViewerId());
        // the stream URL went with the old device info; the content info stays
        assertEquals("", tracker.sessionInfo.getDeviceInfo().getStreamUrl());
        assertEquals("c-9", tracker.sessionInfo.getCustomInfo().getContentId());

        Map<String, Object> event = new HashMap<>();
        event.put("eventName", "drm error");
        event.put("category", "player");
        event.put("contentId", "c-9");
        event.put("appVersion", "7.1");
        event.put("errorCode", "E42");
        // The expected tags drop eventName and appVersion and add appName, built from the player
        // name plus the given app version.
        call("trackPlaybackEvent", event);
        call("userWaitStarted", null);
        call("userWaitEnded", null);
        // A fatal error becomes reportPlaybackFailed, carrying the current viewer id, viewer-3.
        call("trackFatalError", "decoder died");
        call("trackPlaybackEnded", null);
        // The app-event, background and foreground calls add no entries to the expected list.
        call("trackAppEvent", "menu opened");
        call("appBackground", null);
        call("appForeground", null);
        // The returned string is compared exactly, including its spaces and newline.
        assertEquals("4.0.35  \n4.1.2", call("getConvivaVersion", null).value);
        // Ending the session releases the client and clears tracker.videoAnalytics; this gives the
        // final "release" entry.
        call("endSession", null);

        String player = "ExoPlayer Android (Perseus)";
        assertEquals(Arrays.asList(
                "content http://127.0.0.1/first.mpd null null c-9",
                "content http://127.0.0.1/second.mpd null null c-9",
                "content http://127.0.0.1/second.mpd DASH null c-9",
                "content http://127.0.0.1/second.mpd DASH BE c-9",
                "content  DASH BE c-9",
                "event drm error {appName=" + player + " 7.1, category=player, contentId=c-9, errorCode=E42}",
                "event " + com.conviva.sdk.ConvivaSdkConstants.Events.USER_WAIT_STARTED,
                "event " + com.conviva.sdk.ConvivaSdkConstants.Events.USER_WAIT_ENDED,
                "failed decoder died viewer-3",
                "ended",
                "release"), client.calls);
        assertNull(tracker.videoAnalytics);
    }

    @Test
    public void withoutASessionNothingReachesTheClientAndBadArgumentsAreDropped() {
        // Before any start these calls are answered normally, but no session info or client comes
        // into being.
        call("setStreamUrl", "http://127.0.0.1/x.mpd");
        call("trackPlaybackEvent", new HashMap<>());
        call("trackFatalError", "boom");
        assertNull(tracker.sessionInfo);
        assertNull(tracker.videoAnalytics);

        // a start without its configuration map starts nothing
        Map<String, Object> noConfig = session("viewer-1", "VOD");
        noConfig.remove("configuration");
        // Without a configuration map no client is built, yet the call still succeeds.
        call("startSession", noConfig);
        assertNull(tracker.videoAnalytics);

        call("startSession", session("viewer-1", "VOD"));
        assertEquals(false, tracker.buildMetadata(tracker.sessionInfo).get("Conviva.isLive"));
        RecordingAnalytics client = new RecordingAnalytics(context);
        tracker.videoAnalytics = client;
        // empty values and the text "null" leave the session as it was
        call("setStreamUrl", "null");
        call("setStreamUrl", 12);
        call("trackManifestType", "");
        call("trackBackofficeLocation", null);
        assertEquals("http://127.0.0.1/first.mpd", tracker.sessionInfo.getDeviceInfo().getStreamUrl());
        assertTrue(client.calls.isEmpty());
        // with no content info yet the manifest type has nowhere to go
        call("trackManifestType", "HLS");
        assertNull(tracker.sessionInfo.getCustomInfo());
    }
}
