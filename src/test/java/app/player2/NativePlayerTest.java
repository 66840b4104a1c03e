/*
 * Drives the app's native player through its Flutter method and event channels the way Dart code
 * would, against a local HTTP server that serves a twelve-second DASH manifest, its subtitles, a
 * protected variant and that variant's initialization segment. Each test gets a fresh server and
 * DartSide from setUp. Tests subscribe to event channels as live lists, issue method calls, then
 * poll with DartSide.waitFor until the lists show the expected values. The server records every
 * requested path, so tests can also check which files were fetched and in what order.
 */
package app.player2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Base64;
import android.view.WindowManager;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.ui.PlayerView;
import app.player.AdPlayerView;
import app.player.MainPlayerView;
import io.flutter.plugin.platform.PlatformView;
import android.os.Looper;
import com.melvato.horizonx.DartSide;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The native player (horizon_player and horizon_ad_player, their event channels and platform
 * views), called from the Dart side of the started app, playing a small DASH stream served from
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class NativePlayerTest {

    /** Twelve seconds, an English audio track (listed; there is no audio decoder under Robolectric) and Dutch subtitles. */
    private static final String MPD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT12S\""
            + " minBufferTime=\"PT1S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\">\n"
            + " <Period id=\"0\">\n"
            + "  <AdaptationSet id=\"1\" contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"en\">\n"
            + "   <Representation id=\"a\" bandwidth=\"64000\" codecs=\"mp4a.40.2\" audioSamplingRate=\"48000\">\n"
            + "    <BaseURL>audio.mp4</BaseURL><SegmentBase indexRange=\"0-100\"/>\n"
            + "   </Representation>\n"
            + "  </AdaptationSet>\n"
            + "  <AdaptationSet id=\"2\" contentType=\"text\" mimeType=\"text/vtt\" lang=\"nl\">\n"
            + "   <Representation id=\"t\" bandwidth=\"256\"><BaseURL>subs.vtt</BaseURL></Representation>\n"
            + "  </AdaptationSet>\n"
            + " </Period>\n"
            + "</MPD>\n";
    /** The same length, MP3 audio protected by Widevine (its PSSH box in the manifest), in 2-second segments. */
    private static final String DRM_MPD = MPD.replace("xmlns=", "xmlns:cenc=\"urn:mpeg:cenc:2013\" xmlns=")
            .replaceAll("(?s)<AdaptationSet id=\"1\".*</AdaptationSet>", "<AdaptationSet id=\"1\" contentType=\"audio\""
            + " mimeType=\"audio/mp4\"><ContentProtection schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"><cenc:pssh>"
            + Base64.encodeToString(androidx.media3.extractor.mp4.PsshAtomUtil.buildPsshAtom(C.WIDEVINE_UUID,
            "c1".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP) + "</cenc:pssh></ContentProtection>"
            + "<SegmentTemplate timescale=\"1\" duration=\"2\" initialization=\"init.mp4\" media=\"\\$Number\\$.m4s\"/>"
            + "<Representation id=\"a\" bandwidth=\"64000\" codecs=\"mp4a.6B\" audioSamplingRate=\"48000\"/></AdaptationSet>");
    /** Its initialization segment: one MP3 track (an 'mp4a' entry whose 'esds' names MP3), no samples. */
    private static final byte[] INIT = box("moov", box("mvhd", new byte[12], bytes(0, 0, 0x03, 0xE8), new byte[84]),
            box("trak", box("tkhd", bytes(0, 0, 0, 7), new byte[8], bytes(0, 0, 0, 1), new byte[68]),
                    box("mdia", box("mdhd", new byte[12], bytes(0, 0, 0xBB, 0x80), new byte[8]),
                            box("hdlr", new byte[8], "soun".getBytes(StandardCharsets.US_ASCII), new byte[13]),
                            box("minf", box("stbl", box("stsd", bytes(0, 0, 0, 0, 0, 0, 0, 1), box("mp4a", bytes(0, 0, 0, 0, 0, 0, 0, 1),
                                    new byte[8], bytes(0, 2, 0, 16, 0, 0, 0, 0, 0xBB, 0x80, 0, 0), box("esds", bytes(0, 0, 0, 0,
                                    3, 0x15, 0, 1, 0, 4, 0x0D, 0x6B, 0x15, 0, 0, 0, 0, 0, 0xFA, 0, 0, 0, 0xFA, 0, 6, 1, 2)))),
                                    box("stsz", new byte[12]))))),
            box("mvex", box("trex", bytes(0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1), new byte[12])));
    /**
     * One cue from 0 to 5 seconds; it is served at /subs.vtt, the BaseURL of the manifest's text
     * representation, resolved against the manifest's own URL.
     */
    private static final String VTT = "WEBVTT\n\n00:00:00.000 --> 00:00:05.000\nHallo\n";

    /**
     * Each int keeps only its low eight bits, so values above 127 can be written without casts;
     * for example 0xE8 becomes the signed byte -24.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) values[i];
        return b;
    }

    /** An MP4 box: its size, its type and its content. */
    private static byte[] box(String type, byte[]... content) {
        // The content parts are joined in argument order, so nested boxes appear in the order they
        // are passed.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] part : content) out.writeBytes(part);
        // The 32-bit size counts the whole box, including the four size bytes and the four type
        // bytes, so an empty box is 8 bytes. ByteBuffer writes the size big-endian by default. The
        // buffer has room for exactly four type bytes, so the type must be four ASCII characters.
        return java.nio.ByteBuffer.allocate(8 + out.size()).putInt(8 + out.size())
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(out.toByteArray()).array();
    }

    /**
     * The application context is used to reach system services and preferences, and to send
     * broadcasts as the device would.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;
    /**
     * The list is synchronized because the server's handler appends from its own thread while the
     * test thread reads.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the newest list that listen returned for each channel; relisten replaces the entry, so
     * events.get after relisten reads the fresh listener's list.
     */
    private final Map<String, List<Object>> events = new HashMap<>();
    private DartSide dart;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        // The server binds to loopback only.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One context at "/" handles every path, so unknown paths reach this handler too and get a
        // status below.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // Both /v.mpd and /license/v.mpd return the plain manifest. Any .m4s media segment
            // returns an empty body, and any other path leaves body null, which marks an error.
            byte[] body = path.equals("/v.mpd") || path.equals("/license/v.mpd") ? MPD.getBytes(StandardCharsets.UTF_8)
                    : path.equals("/subs.vtt") ? VTT.getBytes(StandardCharsets.UTF_8) : path.equals("/drm.mpd")
                    ? DRM_MPD.getBytes(StandardCharsets.UTF_8) : path.equals("/init.mp4") ? INIT : path.endsWith(".m4s") ? new byte[0] : null;
            // Unmatched paths return 503 when they start with /503 (for example /503/x.mpd) and
            // 404 otherwise (for example /missing.mpd).
            int status = body != null ? 200 : path.startsWith("/503") ? 503 : 404;
            if (body == null) body = new byte[0];
            // With this HttpServer API, a length of -1 means no body while 0 would mean chunked
            // output, so empty responses (errors and .m4s segments) use -1.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) exchange.getResponseBody().write(body);
            // Closing the exchange completes the response; without it the client would keep
            // waiting.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        dart = DartSide.start(null);
    }

    @After
    public void tearDown() {
        // The null check covers a setUp that failed before dart was assigned. server.stop(0) stops
        // at once, without waiting for open exchanges.
        if (dart != null) dart.finish();
        server.stop(0);
    }

    /** Dart listens on a channel; what it gets from now on, read live. */
    private List<Object> listen(String channel) {
        // The list is filled by DartSide as events arrive; storing it in events lets a test read
        // the current list for a channel later.
        List<Object> received = dart.listenLive(channel);
        events.put(channel, received);
        return received;
    }

    private DartSide.Reply call(String channel, String method, Object args) {
        return dart.call(channel, method, args);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Arguments alternate key, value; keys must be Strings. With no arguments the result is an
        // empty map, which tests pass as a default configuration.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Listens again on a channel, as a new Dart listener does, and returns what it gets at once. */
    private List<Object> relisten(String channel) {
        // Tests call this inside waitFor, so every poll re-subscribes; the condition becomes true
        // once the value replayed to a new listener matches, and events then holds that list.
        dart.cancel(channel);
        return listen(channel);
    }

    /** The last position sent is at the given second (playback may have gone on for less than one). */
    private static boolean reached(List<Object> positions, double second) {
        // When the list is empty, last gives null, and a null or any non-Double value fails the
        // instanceof check.
        Object p = last(positions);
        // The window is [second, second + 1): for second 3.0, a position of 3.4 passes while 2.9
        // and 4.0 fail.
        return p instanceof Double && (Double) p >= second && (Double) p < second + 1;
    }

    private static Object last(List<Object> list) {
        // Returns null for an empty list, so reached gives false instead of throwing.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * One main player goes through load at second 3, pause, seek, subtitle selection, play and
     * stop; each step depends on the state left by the one before it.
     */
    @Test
    public void mainPlayerPlaysAStreamFromTheServer() {
        List<Object> state = listen("horizon_player/state");
        List<Object> duration = listen("horizon_player/duration");
        List<Object> audio = listen("horizon_player/audioTracks");
        List<Object> text = listen("horizon_player/textTracks");
        List<Object> seeking = listen("horizon_player/isSeeking");
        List<Object> position = listen("horizon_player/position");

        // A null errorCode means the call succeeded; every test here configures a player before
        // loading it.
        assertEquals(null, call("horizon_player", "setConfiguration", map()).errorCode);
        assertEquals(true, call("horizon_player", "load", map("url", base + "/v.mpd", "position", 3)).value);
        // State, tracks and position arrive on separate channels in no fixed order, so all three
        // are awaited together.
        DartSide.waitFor(() -> state.contains("playing") && !text.isEmpty() && reached(position, 3.0));
        assertTrue(position.toString(), reached(position, 3.0));
        // The whole state sequence is compared, so an extra or missing transition fails the test.
        assertEquals(Arrays.asList("buffering", "buffering", "playing"), state);
        // PT12S in the manifest arrives once, as 12.0 seconds.
        assertEquals(Collections.singletonList(12.0), duration);
        Map<?, ?> audioTrack = (Map<?, ?>) ((List<?>) last(audio)).get(0);
        assertEquals("a", audioTrack.get("id"));
        assertEquals("en", audioTrack.get("lang"));
        Map<?, ?> textTrack = (Map<?, ?>) ((List<?>) last(text)).get(0);
        assertEquals("t", textTrack.get("id"));
        assertEquals("nl", textTrack.get("lang"));
        // The Dutch subtitle track is listed but inactive until selectTextTrack is called below.
        assertEquals(false, textTrack.get("isActive"));

        call("horizon_player", "pause", null);
        DartSide.waitFor(() -> relisten("horizon_player/state").contains("paused"));
        // The fresh listener gets only the current state, not the history, hence a single element.
        assertEquals(Collections.singletonList("paused"), events.get("horizon_player/state"));

        // setPosition takes the target in seconds as a bare double, not a map.
        call("horizon_player", "setPosition", 5.0);
        DartSide.waitFor(() -> reached(position, 5.0));
        // isSeeking must have turned true during the seek and be false again once the position is
        // reported.
        assertTrue(seeking.contains(true));
        assertEquals(false, last(seeking));
        assertTrue(position.toString(), reached(position, 5.0));

        call("horizon_player", "selectTextTrack", map("id", "t", "lang", "nl"));
        // The text track list is sent again after selection, so the newest list is checked.
        DartSide.waitFor(() -> ((Map<?, ?>) ((List<?>) last(text)).get(0)).get("isActive").equals(true));
        assertEquals(true, ((Map<?, ?>) ((List<?>) last(text)).get(0)).get("isActive"));

        call("horizon_player", "play", null);
        DartSide.waitFor(() -> relisten("horizon_player/state").contains("playing"));
        assertEquals(Collections.singletonList("playing"), events.get("horizon_player/state"));

        call("horizon_player", "stop", null);
        // the player is released: a new listener gets no state and no duration
        assertEquals(Collections.emptyList(), relisten("horizon_player/state"));
        assertEquals(Collections.emptyList(), relisten("horizon_player/duration"));
    }

    /**
     * Volume is set before the state listener exists and before load; the test then checks that a
     * late duration listener still gets 12.0 replayed.
     */
    @Test
    public void aNewDurationListenerGetsTheStreamDuration() {
        call("horizon_player", "setConfiguration", map());
        call("horizon_player", "setVolume", 0.6);
        List<Object> state = listen("horizon_player/state");
        call("horizon_player", "load", map("url", base + "/v.mpd"));
        DartSide.waitFor(() -> state.contains("playing"));
        assertEquals(Collections.singletonList(12.0), relisten("horizon_player/duration"));
    }

    @Test
    public void adPlayerPlaysOnItsOwnChannelsAndTakesOverPlayback() {
        List<Object> mainState = listen("horizon_player/state");
        List<Object> adState = listen("horizon_ad_player/state");
        List<Object> adDuration = listen("horizon_ad_player/duration");
        call("horizon_player", "setConfiguration", map());
        call("horizon_player", "load", map("url", base + "/v.mpd"));
        DartSide.waitFor(() -> mainState.contains("playing"));

        // The ad player has its own configuration call; the main player's configuration is not
        // reused.
        call("horizon_ad_player", "setConfiguration", map());
        assertEquals(true, call("horizon_ad_player", "load", map("url", base + "/v.mpd")).value);
        DartSide.waitFor(() -> adState.contains("paused"));
        // the ad is loaded without playing, on its own channels
        assertEquals(Arrays.asList("buffering", "paused"), adState);
        assertEquals(Collections.singletonList(12.0), adDuration);
        // The main player's state list has not changed since the ad loaded.
        assertEquals(Arrays.asList("buffering", "buffering", "playing"), mainState);

        // playing the ad suspends the main player (released, so it has no state)
        call("horizon_ad_player", "play", null);
        DartSide.waitFor(() -> relisten("horizon_ad_player/state").contains("playing"));
        assertEquals(Collections.singletonList("playing"), events.get("horizon_ad_player/state"));
        // After the ad starts, the main player has been released and replays no state.
        assertEquals(Collections.emptyList(), relisten("horizon_player/state"));

        // playing the main player again rebuilds it with its stream
        List<Object> restored = events.get("horizon_player/state");
        call("horizon_player", "play", null);
        // Either paused or playing is accepted once the rebuilt player has buffered.
        DartSide.waitFor(() -> restored.contains("paused") || restored.contains("playing"));
        assertEquals("buffering", restored.get(0));
        assertTrue(restored.toString(), restored.contains("paused") || restored.contains("playing"));
    }

    /**
     * Ad load failures are reported on the ad player's channels by failure kind, and the main
     * player's error channel stays empty.
     */
    @Test
    public void failingStreamsAreReportedOnThePlayersErrorChannels() {
        List<Object> adError = listen("horizon_ad_player/error");
        List<Object> adPlaybackError = listen("horizon_ad_player/adPlaybackError");
        List<Object> mainError = listen("horizon_player/error");
        call("horizon_ad_player", "setConfiguration", map());

        // no URL: reported at once
        call("horizon_ad_player", "load", map("url", ""));
        // An empty URL is rejected within the call itself: the error is in the list before load
        // returns, so no wait is needed.
        assertEquals(4000, ((Map<?, ?>) adError.get(0)).get("code"));

        // 404: a failed chunk
        call("horizon_ad_player", "load", map("url", base + "/missing.mpd"));
        DartSide.waitFor(() -> !adPlaybackError.isEmpty());
        // The 404 for the manifest is reported on adPlaybackError with reason chunkFailed, not on
        // the error channel.
        assertEquals("chunkFailed", ((Map<?, ?>) adPlaybackError.get(0)).get("reason"));

        // 5xx: a streaming error with the HTTP code
        call("horizon_ad_player", "load", map("url", base + "/503/x.mpd"));
        // Other errors may precede the one with httpCode 503, so the test searches all errors
        // instead of reading the first.
        DartSide.waitFor(() -> adError.stream().anyMatch(e -> Integer.valueOf(503).equals(((Map<?, ?>) e).get("httpCode"))));
        Map<?, ?> streaming = (Map<?, ?>) adError.stream()
                .filter(e -> ((Map<?, ?>) e).containsKey("httpCode")).findFirst().orElse(null);
        assertEquals(503, streaming.get("httpCode"));
        assertEquals(true, streaming.get("isStreamingError"));
        assertEquals(Collections.emptyList(), mainError);
    }

    @Test
    public void volumeIsSetOnTheDeviceAndAHeadsetPlugReappliesTheStoredLevel() {
        // The player is expected to round the fraction to a device step: if max were 15, 0.5 would
        // give Math.round(7.5) = 8, and the stored level 8/15, about 0.533, would come back rather
        // than 0.5.
        AudioManager audio = context.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        List<Object> volume = listen("horizon_player/volume");
        List<Object> adVolume = listen("horizon_ad_player/volume");
        // Before any setVolume call, the channel replays 0.0.
        assertEquals(Collections.singletonList(0.0), volume);

        assertEquals(null, call("horizon_player", "setVolume", 0.5).errorCode);
        int level = Math.round(0.5f * max);
        assertEquals(level, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0.5, last(volume));
        // Waits until the device level is stored under volume_device, so the plug broadcast below
        // has a stored level to apply.
        DartSide.waitFor(() -> context.getSharedPreferences("horizon_player_volume", 0).getFloat("volume_device", -1f) > 0);

        // the device volume changes outside the app; a headset (un)plug brings back the stored level
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG);
        // A state of 0 is the unplug broadcast; the test expects it to trigger the same re-apply
        // as a plug.
        plug.putExtra("state", 0);
        context.sendBroadcast(plug);
        double stored = level / (double) max;
        // Both the main and ad players' volume channels must report the stored fraction.
        DartSide.waitFor(() -> Double.valueOf(stored).equals(last(volume)) && Double.valueOf(stored).equals(last(adVolume)));
        assertEquals(stored, (Double) last(volume), 1e-6);
        assertEquals(stored, (Double) last(adVolume), 1e-6);
        assertEquals(level, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Checks the broadcasts a picture-in-picture request sends, and maps each of the three closing
     * broadcasts to its closed-state label.
     */
    @Test
    public void pictureInPictureRequestReachesTheActivityAndItsBroadcastsReachTheChannels() {
        List<Object> pipState = listen("horizon_player/pip_state");
        List<Object> closedState = listen("horizon_player/pip_closed_state");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();

        // nothing plays: leaving picture-in-picture closes nothing
        assertEquals(true, call("horizon_player", "exitPictureInPicture", null).value);
        // With nothing playing, leaving picture-in-picture sends an empty closed state and no
        // picture-in-picture broadcast.
        assertEquals(Collections.singletonList(""), closedState);
        assertTrue(sent.stream().noneMatch(i -> i.getAction().startsWith("com.melvato.horizonx.pip.")));

        assertEquals(true, call("horizon_player", "requestPictureInPictureMode", null).value);
        // The broadcast list is fetched again after the request, before the start intent is
        // searched for.
        sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent start = sent.stream().filter(i -> "com.melvato.horizonx.pip.start".equals(i.getAction()))
                .findFirst().orElse(null);
        // The start broadcast is limited to the app's own package.
        assertEquals(context.getPackageName(), start.getPackage());
        assertEquals("Active", last(pipState));
        assertEquals("Started", last(closedState));

        String[][] closings = {{"com.melvato.horizonx.pip.close", "Closed"},
                {"com.melvato.horizonx.pip.restore", "Restored"}, {"com.melvato.horizonx.pip.close_and_stop", "Stopped"}};
        for (String[] closing : closings) {
            // Each closing broadcast is limited to the app's package, and the main looper is idled
            // so its receivers run before the asserts.
            context.sendBroadcast(new Intent(closing[0]).setPackage(context.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(closing[0], "Inactive", last(pipState));
            assertEquals(closing[1], last(closedState));
        }
    }

    @Test
    public void aPlayingStreamGoesToThePictureInPictureWindowWithItsControlsAndBack() {
        List<Object> pipState = listen("horizon_player/pip_state");
        List<Object> closedState = listen("horizon_player/pip_closed_state");
        List<Object> state = listen("horizon_player/state");
        call("horizon_analytics", "startSession", DartSide.fromJson("{\"deviceMetadata\":{\"viewerId\":\"v\",\"streamType\":\"VOD\"},"
                + "\"configuration\":{\"convivaKey\":\"k\",\"convivaURL\":\"http://127.0.0.1:9/\"}}"));
        call("horizon_player", "setConfiguration", map());
        // Creating the AndroidPlayer view with id 1 exposes its player, captured before load so
        // later checks can compare instances.
        Player main = ((PlayerView) dart.view("AndroidPlayer", 1, map())).getPlayer();
        call("horizon_player", "load", map("url", base + "/v.mpd"));
        DartSide.waitFor(() -> state.contains("playing"));

        assertEquals(true, call("horizon_player", "requestPictureInPictureMode", null).value);
        // Idling lets the activity start finish before the front activity is read.
        dart.idle();
        android.app.Activity pip = dart.front().get();
        assertTrue(pip instanceof com.melvato.horizonx.PIPActivity);
        assertTrue(pip.isInPictureInPictureMode());
        // The picture-in-picture window shows the same player instance, and so does the analytics
        // tracker resolved from the Koin root scope.
        assertSame(main, ((PlayerView) pip.findViewById(be.telenet.tv.R.id.player_view)).getPlayer());
        assertSame(main, ((app.conviva.ConvivaTracker) org.koin.core.context.GlobalContext.get().getKoin().getRootScope()
                .get(kotlin.jvm.JvmClassMappingKt.getKotlinClass(app.conviva.ConvivaReporter.class), null, null)).player);
        assertEquals(Arrays.asList("Active", "Started"), Arrays.asList(last(pipState), last(closedState)));

        // Media keys reach the player through the window's controls, and the resulting states come
        // back on the state channel.
        dart.key(android.view.KeyEvent.KEYCODE_MEDIA_PAUSE); // the PiP window's player controls
        DartSide.waitFor(() -> relisten("horizon_player/state").contains("paused"));
        assertEquals(Collections.singletonList("paused"), events.get("horizon_player/state"));
        dart.key(android.view.KeyEvent.KEYCODE_MEDIA_PLAY);
        DartSide.waitFor(() -> relisten("horizon_player/state").contains("playing"));
        assertEquals(Collections.singletonList("playing"), events.get("horizon_player/state"));

        assertEquals(true, call("horizon_player", "exitPictureInPicture", null).value);
        dart.idle();
        // Leaving picture-in-picture destroys its activity and brings the main activity back to
        // the front.
        assertTrue(pip.isDestroyed());
        assertTrue(dart.front().get() instanceof com.melvato.horizonx.MainActivity);
        assertEquals(Arrays.asList("Inactive", "Closed"), Arrays.asList(last(pipState), last(closedState)));
    }

    @Test
    public void platformViewsShowTheirPlayersAndKeepTheScreenOn() {
        android.app.Activity activity = dart.activity;
        PlatformView main = dart.engine.getPlatformViewsController().createView(activity, "AndroidPlayer", 1, null);
        PlatformView ad = dart.engine.getPlatformViewsController().createView(activity, "AndroidAdPlayer", 2, null);
        assertTrue(main.getView() instanceof MainPlayerView);
        assertTrue(ad.getView() instanceof AdPlayerView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        call("horizon_player", "setConfiguration", map());
        call("horizon_ad_player", "setConfiguration", map());
        Player mainPlayer = ((PlayerView) main.getView()).getPlayer();
        Player adPlayer = ((PlayerView) ad.getView()).getPlayer();
        assertNotNull(mainPlayer);
        assertNotNull(adPlayer);
        assertNotSame(mainPlayer, adPlayer);
    }

    @Test
    public void persistentLicencesAskDartForTheSegmentUrlAndUseIt() {
        dart.answer("horizon_player", "getSegmentUrl", base + "/license/v.mpd");
        List<Object> state = listen("horizon_player/state");
        call("horizon_player", "setConfiguration",
                map("licensePersistencyEnabled", true, "contentType", "live", "drmContentId", "c1"));
        call("horizon_player", "load", map("url", base + "/v.mpd"));
        DartSide.waitFor(() -> state.contains("playing"));

        List<String> calls = dart.nativeCalls.stream().filter(c -> c.startsWith("horizon_player ")).collect(java.util.stream.Collectors.toList());
        // Exactly one native call on horizon_player is expected; its JSON argument holds the
        // loaded URL and the configured drmContentId.
        assertEquals(1, calls.size());
        String asked = "horizon_player getSegmentUrl ";
        assertTrue(calls.get(0), calls.get(0).startsWith(asked));
        assertEquals(map("url", base + "/v.mpd", "drmContentId", "c1"), DartSide.fromJson(calls.get(0).substring(asked.length())));
        // the licence loader reads the manifest at the URL Dart gave, before the stream is loaded
        assertEquals(Arrays.asList("/license/v.mpd", "/v.mpd"), requests.subList(0, 2));
        assertTrue(state.contains("playing"));
    }

    @Test
    public void licenceRequestsGoToDartAndItsAnswerIsTheLicence() {
        dart.answer("horizon_player", "executeLicenseRequest", new byte[] {9, 8, 7}); // a Uint8List
        List<Object> errors = listen("horizon_player/error");
        call("horizon_player", "setConfiguration", map("drmContentId", "ok"));
        List<Object> keysLoaded = Collections.synchronizedList(new ArrayList<>());
        ((ExoPlayer) ((PlayerView) dart.view("AndroidPlayer", 1, map())).getPlayer()).addAnalyticsListener(
                new AnalyticsListener() { @Override public void onDrmKeysLoaded(EventTime time) { keysLoaded.add(time); } });
        call("horizon_player", "load", map("url", base + "/drm.mpd"));
        DartSide.waitFor(() -> !keysLoaded.isEmpty());

        // the player's DRM session sends the device's key request to Dart; the device loads Dart's answer as the keys
        String sent = "horizon_player executeLicenseRequest ";
        List<String> calls = dart.nativeCalls.stream().filter(c -> c.startsWith(sent)).collect(java.util.stream.Collectors.toList());
        Map<?, ?> asked = (Map<?, ?>) DartSide.fromJson(calls.get(0).substring(sent.length()));
        assertEquals("ok", asked.get("drmContentId"));
        // The payload is Base64 without line wraps; once decoded it must match the session
        // challenge pattern.
        assertTrue(new String(Base64.decode((String) asked.get("payload"), Base64.NO_WRAP), StandardCharsets.UTF_8)
                .matches("challenge for session-\\d+"));
        assertEquals(1, keysLoaded.size());
        assertEquals(Collections.emptyList(), errors);

        // a refused request: its message goes to the player's error channel
        dart.answer("horizon_player", "executeLicenseRequest", new DartSide.DartError("licence", "refused"));
        call("horizon_player", "setConfiguration", map("drmContentId", "no"));
        call("horizon_player", "load", map("url", base + "/drm.mpd"));
        DartSide.waitFor(() -> !errors.isEmpty());
        assertTrue(dart.nativeCalls.toString(), dart.nativeCalls.stream().anyMatch(c -> c.startsWith(sent) && c.contains("\"drmContentId\":\"no\"")));
        // The Dart error's message arrives as the description on the player's error channel.
        assertEquals("refused", ((Map<?, ?>) errors.get(0)).get("description"));
    }

    @Test
    public void cleanPersistentLicensesEmptiesTheLicenceStore() {
        SharedPreferences licences = context.getSharedPreferences("SETTINGS_PREFERENCES_PERSISTANT_LICENSE", 0);
        licences.edit().putString("c1", "AQID").commit();
        DartSide.Reply reply = call("horizon_player", "cleanPersistentLicenses", null);
        assertTrue(reply.done);
        assertEquals(null, reply.errorCode);
        assertEquals(Collections.emptyMap(), licences.getAll());
    }

    @Test
    public void playerInfoIsSentOnlyWhenTheConfigurationAsksForIt() {
        List<Object> info = listen("horizon_player/player_info");
        List<Object> state = listen("horizon_player/state");
        call("horizon_player", "setConfiguration", map());
        call("horizon_player", "load", map("url", base + "/v.mpd"));
        DartSide.waitFor(() -> state.contains("playing"));
        assertEquals(Collections.emptyList(), info);

        call("horizon_player", "setConfiguration", map("playerInfo", true, "drmContentId", "other"));
        call("horizon_player", "load", map("url", base + "/v.mpd"));
        DartSide.waitFor(() -> info.stream().anyMatch(i -> ((String) i).contains("playbackState: ready")));
        String ready = (String) last(info);
        // The newest line must show the play flag and the ready state together.
        assertTrue(ready, ready.contains("playWR: true playbackState: ready"));
    }
}
