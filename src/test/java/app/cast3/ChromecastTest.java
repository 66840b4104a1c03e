/*
 * Drives the casting method channel and its event channels from a started app with simulated Cast
 * devices. Each test sets the receiver id preference, starts the engine, listens on event channels
 * before the change it checks, and then attaches and connects. It then casts or controls playback
 * and compares the events collected live. The main looper is idled after every call so that posted
 * work finishes before assertions, and position ticks need the clock advanced. Teardown unplugs
 * all devices and resets the global MediaRouter so that routes do not leak between tests.
 */
package app.cast3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.mediarouter.media.MediaRouter;
import castdevice.StandInCastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.MediaTrack;
import com.melvato.horizonx.DartSide;
import com.melvato.horizonx.MainActivity;
import java.time.Duration;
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

/**
 * Casting (horizon_chromecast and its event channels), called from the Dart side of the started
 * app, with stand-in Cast devices (stubs/castdevice) in place of real ones and of Google Play services.
 */
@RunWith(RobolectricTestRunner.class)
public class ChromecastTest {

    private static final String CHANNEL = "horizon_chromecast";
    private static final String NAMESPACE = "urn:x-cast:test.horizon";

    private DartSide dart;
    private StandInCastDevice livingRoom;

    /**
     * The preference must be in place before startEngine; the placeholder test overrides it first.
     */
    @Before
    public void setUp() {
        // The debug receiver id that the Dart side stores (AppConfig reads it): the Cast library's
        // default media receiver.
        receiverId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID);
    }

    @After
    public void tearDown() {
        // The app is finished before the devices are unplugged and the global router is reset.
        if (dart != null) dart.finish();
        StandInCastDevice.unplugAll();
        MediaRouter.resetGlobalRouter();
    }

    private void receiverId(String id) {
        // Uses the prefs file and "flutter." key prefix that Flutter's shared_preferences plugin
        // reads.
        DartSide.pref("FlutterSharedPreferences", "flutter.debugReceiverId", id);
    }

    /** The app starts; route discovery runs once the main looper does, as Dart listens. */
    private void startEngine() {
        dart = DartSide.start(null);
    }

    /** The cast state of the player settings, to which MainActivity wires the cast controller's listeners. */
    private app.volume.VolumeController playerCast() {
        // Casts the activity's player settings; this throws if MainActivity returns another
        // settings type.
        return ((app.volume2.VolumeController) ((MainActivity) dart.activity).getPlayerSettings()).getCastController();
    }

    /** Lets the clock go on, running what falls due. */
    private static void seconds(int seconds) {
        // idleFor moves the looper clock forward and runs every task falling due in that span,
        // including the once-a-second position updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void idle() {
        // Runs only tasks that are already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dart listens to the devices; then a Cast device comes on the network, whose streams have three tracks. */
    private List<Object> discover() {
        // Listening starts before the device appears, so its arrival produces a device-list event.
        List<Object> devices = listen("devices");
        livingRoom = dart.castDevice("living-room", "Living room");
        // 600000 ms is reported as a duration of 600.0 seconds.
        livingRoom.setStreamDuration(600_000);
        livingRoom.setStreamTracks(Arrays.asList(
                new MediaTrack.Builder(1, MediaTrack.TYPE_AUDIO).setLanguage("en").build(),
                new MediaTrack.Builder(2, MediaTrack.TYPE_AUDIO).setLanguage("nl").build(),
                new MediaTrack.Builder(3, MediaTrack.TYPE_TEXT).setLanguage("nl").setSubtype(MediaTrack.SUBTYPE_CAPTIONS).build()));
        return devices;
    }

    /** Dart listens on a channel; its events, read live. */
    private List<Object> listen(String name) {
        // Each event channel is named after the main channel plus "/" and the stream name.
        return dart.listenLive(CHANNEL + "/" + name);
    }

    private Object call(String method, Object args) {
        DartSide.Reply reply = dart.call(CHANNEL, method, args);
        // A call passes only if it was answered, had no error and was implemented. The idle that
        // follows lets its effects reach the event lists.
        assertTrue(method + " answered", reply.done && reply.errorCode == null && !reply.notImplemented);
        idle();
        return reply.value;
    }

    /**
     * Takes key/value pairs; an odd count throws ArrayIndexOutOfBoundsException. Null values are
     * allowed, as the expected metadata needs.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Object last(List<Object> events) {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    /** The route id of a listed device, as Dart gets it on the devices channel. */
    @SuppressWarnings("unchecked")
    private String deviceId(List<Object> devices, String name) {
        // Only the latest device list is searched, and an AssertionError is thrown when the name
        // is absent.
        for (Object device : (List<Object>) last(devices)) {
            if (name.equals(((Map<String, Object>) device).get("name"))) return (String) ((Map<String, Object>) device).get("id");
        }
        throw new AssertionError(name + " not listed in " + devices);
    }

    /** Dart attaches its message namespace to the session, then connects to the device. */
    private void connect(List<Object> devices) {
        // attach always runs before connect here; the custom-message test depends on that
        // namespace.
        call("attach", map("namespace", NAMESPACE));
        call("connect", map("deviceId", deviceId(devices, "Living room")));
    }

    private Map<String, Object> cast() {
        // Position 30 makes the position events begin at 31.0; BUFFERED is reported as stream type
        // 1.
        return map("contentId", "http://127.0.0.1:8080/asset-1/manifest.mpd", "streamType", "BUFFERED",
                "customData", map("assetId", "asset-1"), "position", 30);
    }

    @SuppressWarnings("unchecked")
    private static List<String> activeLanguages(List<Object> tracks) {
        // Collects the languages of the tracks in the latest list that are marked active.
        List<String> active = new ArrayList<>();
        for (Object track : (List<Object>) last(tracks)) {
            Map<String, Object> t = (Map<String, Object>) track;
            if (Boolean.TRUE.equals(t.get("isActive"))) active.add((String) t.get("lang"));
        }
        return active;
    }

    @Test
    public void routesFoundAreListedAsDevices() {
        startEngine();
        List<Object> devices = discover();
        assertEquals(Arrays.asList("Living room"), names(last(devices)));
        // A device added after listening pushes a new full list, with the earlier device first.
        dart.castDevice("kitchen", "Kitchen");

        assertEquals(Arrays.asList("Living room", "Kitchen"), names(last(devices)));
        assertEquals(false, ((Map<?, ?>) ((List<?>) last(devices)).get(0)).get("isSelected"));
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(Object devices) {
        List<String> names = new ArrayList<>();
        for (Object device : (List<Object>) devices) names.add((String) ((Map<String, Object>) device).get("name"));
        return names;
    }

    @Test
    public void connectingToADeviceAndDisconnecting() {
        startEngine();
        List<Object> devices = discover();
        List<Object> state = listen("connectionState");

        connect(devices);
        assertEquals(Arrays.asList("connecting", "connected"), state);
        // The local player is muted while a session is connected and unmuted after disconnecting.
        assertTrue(playerCast().isMuted());
        assertEquals(true, ((Map<?, ?>) ((List<?>) last(devices)).get(0)).get("isSelected"));

        call("disconnect", null);
        assertEquals(Arrays.asList("connecting", "connected", "disconnecting", "disconnected"), state);
        assertFalse(playerCast().isMuted());
        assertEquals(false, ((Map<?, ?>) ((List<?>) last(devices)).get(0)).get("isSelected"));
    }

    @Test
    public void castingAMediaItemReportsItsInformationStateAndPosition() {
        startEngine();
        List<Object> devices = discover();
        List<Object> media = listen("mediaInformation");
        List<Object> playerState = listen("mediaPlayerState");
        List<Object> position = listen("position");
        List<Object> audio = listen("audioTracks");
        List<Object> text = listen("textTracks");
        connect(devices);

        call("cast", cast());
        // Title and series fields are null because the cast arguments carry no metadata.
        assertEquals(map("metadata", map("title", null, "studio", null, "seriesTitle", null, "season", null, "episode", null),
                "customData", map("assetId", "asset-1"), "streamType", 1, "duration", 600.0), last(media));
        assertEquals("playing", last(playerState));
        // Two of the three tracks are audio.
        assertEquals(2, ((List<?>) last(audio)).size());
        // Track ids come through as strings, and the captions subtype marks the text track as hard
        // of hearing.
        assertEquals(map("id", "3", "isActive", false, "lang", "nl", "role", "", "isAudioDescription", false,
                "isHardOfHearing", true, "isAdBreakTrack", false), ((List<?>) last(text)).get(0));

        // playing from 30 s moves the position on, reported every second
        seconds(5);
        // Starting at 30 s, one tick each second over 5 s gives 31 through 35.
        assertEquals(Arrays.asList(31.0, 32.0, 33.0, 34.0, 35.0), position);
    }

    @Test
    public void playPauseSeekAndStopReachTheDevice() {
        startEngine();
        List<Object> devices = discover();
        List<Object> playerState = listen("mediaPlayerState");
        List<Object> position = listen("position");
        connect(devices);
        call("cast", cast());

        call("pause", null);
        assertEquals("paused", last(playerState));
        // While paused, the position stays at the seek target: 120.0 after a second.
        call("setPosition", map("position", 120));
        seconds(1);
        assertEquals(120.0, last(position));
        // Once playing again, one second moves 120 to 121.
        call("play", null);
        assertEquals("playing", last(playerState));
        seconds(1);
        assertEquals(121.0, last(position));
        call("stop", null);
        assertEquals("idle", last(playerState));
        // play after a stop loads the media again, from where it was
        call("play", null);
        assertEquals("playing", last(playerState));
        seconds(1);
        assertEquals(122.0, last(position));
    }

    @Test
    public void volumeAndTrackSelection() {
        startEngine();
        List<Object> devices = discover();
        List<Object> volume = listen("volume");
        List<Object> audio = listen("audioTracks");
        List<Object> text = listen("textTracks");
        connect(devices);
        call("cast", cast());

        // The volume is echoed on the channel and mirrored on the player's cast controller; a
        // delta of 0.0 requires an exact match.
        call("setVolume", map("volume", 0.4));
        assertEquals(0.4, last(volume));
        assertEquals(0.4, playerCast().getVolumeHolder().getValue(), 0.0);

        // Choosing an audio track leaves text off, choosing text keeps the audio choice, and
        // changing audio keeps the text choice.
        call("setAudioTrack", map("language", "nl"));
        assertEquals(Collections.singletonList("nl"), activeLanguages(audio));
        assertEquals(Collections.emptyList(), activeLanguages(text));
        call("setTextTrack", map("language", "nl"));
        assertEquals(Collections.singletonList("nl"), activeLanguages(audio));
        assertEquals(Collections.singletonList("nl"), activeLanguages(text));
        call("setAudioTrack", map("language", "en"));
        assertEquals(Collections.singletonList("en"), activeLanguages(audio));
        assertEquals(Collections.singletonList("nl"), activeLanguages(text));
    }

    @Test
    public void customMessagesGoBothWays() {
        startEngine();
        List<Object> devices = discover();
        List<Object> messages = listen("customMessage");
        connect(devices);

        call("sendCustomMessage", map("message", "{\"type\":\"ping\"}"));
        // The device records each message as its namespace, a space, then the body.
        assertEquals(Collections.singletonList(NAMESPACE + " {\"type\":\"ping\"}"), livingRoom.receivedMessages());

        livingRoom.sendMessage(NAMESPACE, "{\"type\":\"pong\"}");
        // Only messages on the attached namespace reach Dart; the idle delivers them first.
        livingRoom.sendMessage("urn:x-cast:other", "not for this app");
        idle();
        assertEquals(Collections.singletonList("{\"type\":\"pong\"}"), messages);
    }

    @Test
    public void requestMediaSessionRepeatsTheCurrentState() {
        startEngine();
        List<Object> devices = discover();
        connect(devices);
        call("cast", cast());
        call("setVolume", map("volume", 0.5));

        // These listeners attach after the state was reached, so every event they collect comes
        // from requestMediaSession. The position is still 30.0 because the clock has not moved.
        List<Object> state = listen("connectionState");
        List<Object> media = listen("mediaInformation");
        List<Object> position = listen("position");
        List<Object> volume = listen("volume");
        List<Object> listed = listen("devices");
        call("requestMediaSession", null);

        assertEquals(Collections.singletonList("connected"), state);
        assertEquals(Collections.singletonList(0.5), volume);
        assertEquals(Collections.singletonList(30.0), position);
        assertEquals(600.0, ((Map<?, ?>) last(media)).get("duration"));
        assertEquals(Arrays.asList("Living room"), names(last(listed)));
    }

    @Test
    public void aSessionEndedByAnErrorIsReportedDisconnected() {
        startEngine();
        List<Object> devices = discover();
        List<Object> state = listen("connectionState");
        List<Object> volume = listen("volume");
        connect(devices);
        // The volume event count is taken after connecting, so the check below sees only what the
        // error end adds.
        int volumeEvents = volume.size();

        // The device stops the application with an error status, and the idle lets that end
        // propagate.
        livingRoom.stopApplication(CastStatusCodes.APPLICATION_NOT_RUNNING);
        idle();
        assertEquals(Arrays.asList("connecting", "connected", "disconnected"), state);
        assertFalse(playerCast().isMuted());
        // an error is reported as the end alone, without the volume that a normal end sends
        assertEquals(volumeEvents, volume.size());
        assertEquals(false, ((Map<?, ?>) ((List<?>) last(devices)).get(0)).get("isSelected"));
    }

    @Test
    public void thePlaceholderReceiverIdLeavesCastingOff() {
        // With an empty id, discovery lists no devices, and connect and cast are answered but
        // produce no connection events.
        receiverId("");  // AppConfig falls back to its placeholder id
        startEngine();
        List<Object> state = listen("connectionState");
        List<Object> devices = discover();

        assertEquals(Collections.emptyList(), devices);
        call("connect", map("deviceId", "living-room"));
        call("cast", cast());
        assertEquals(Collections.emptyList(), state);
    }
}

