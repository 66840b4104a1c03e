/*
 * Builds two DASH manifests and serves them, with a WebVTT file, from a loopback HttpServer, and
 * starts the app through DartSide. It replaces Dart's horizon_player method handler with a table
 * keyed by "method argument". Each test subscribes to the player's event channels, sends
 * setConfiguration (whose expectedZaltaDorType picks the ad-break parser) and then load. It waits
 * until ads and, where needed, audio tracks arrive, then compares every event received. dartCalls
 * records each handler call in order, so tests can check which markers or payloads Dart was asked
 * about and in what sequence.
 */
package horizon.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvato.horizonx.DartSide;
import com.sun.net.httpserver.HttpServer;
import io.flutter.plugin.common.MethodCall;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad breaks and SCTE segments of a DASH manifest, found by the ad-break parser that the
 * player's configuration names while horizon_player of the started app loads the manifest from
 * 127.0.0.1, and sent on the player's "/ads", "/scteSegments" and "/manifest_type" event channels.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBreakManifestTest {

    /**
     * Seven 10-second periods. Periods 1 and 2 carry the same SCTE marker (one break over both),
     * period 3 another kind of marker, period 4 the first marker again (a second break, not joined
     * to the first), period 5 a marker Dart does not know, period 6 none. Period 2 is also an ad by
     * its asset identifier. Period 0 has an AC-3 audio set, a codec the configuration rejects.
     */
    private static String mpd() {
        // One entry per period index 0 to 6; null means the period has no EventStream.
        String[] markers = {null, "BREAK", "BREAK", "CHAPTER", "BREAK", "UNKNOWN", null};
        // A static 70-second presentation of seven 10-second periods.
        StringBuilder mpd = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT70S\""
                + " minBufferTime=\"PT1S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\">\n");
        for (int p = 0; p < markers.length; p++) {
            // Only BREAK periods (1, 2 and 4) get audio ids "ad" + p and language de, giving ids
            // a0, ad1, ad2, a3, ad4, a5, a6.
            boolean ad = "BREAK".equals(markers[p]);
            // Each period starts at p * 10 seconds, e.g. period 4 at PT40S.
            mpd.append(" <Period id=\"p").append(p).append("\" start=\"PT").append(p * 10).append("S\">\n");
            if (p == 2) mpd.append("  <AssetIdentifier schemeIdUri=\"urn:smpte:ul:060E2B34.01040101.01200900.00000000\" value=\"ad\"/>\n");
            if (markers[p] != null) {
                // One event spanning the whole period (duration 10000 at timescale 1000), with the
                // period index as id; its messageData is the marker, which becomes the argument
                // sent to Dart.
                mpd.append("  <EventStream schemeIdUri=\"urn:mime:text\" timescale=\"1000\">")
                        .append("<Event presentationTime=\"0\" duration=\"10000\" id=\"").append(p)
                        .append("\" messageData=\"").append(markers[p]).append("\"/></EventStream>\n");
            }
            // Only period 0 has the AC-3 set, id ac3 and language fr, alongside its AAC set.
            if (p == 0) mpd.append(audio("ac3", "fr", "ac-3"));
            mpd.append(audio((ad ? "ad" : "a") + p, ad ? "de" : "en", "mp4a.40.2"));
            // Every period has a Dutch text set pointing at subs.vtt, which the server serves.
            mpd.append("  <AdaptationSet contentType=\"text\" mimeType=\"text/vtt\" lang=\"nl\">\n")
                    .append("   <Representation id=\"t").append(p).append("\" bandwidth=\"256\"><BaseURL>subs.vtt</BaseURL></Representation>\n")
                    .append("  </AdaptationSet>\n")
                    .append(" </Period>\n");
        }
        return mpd.append("</MPD>\n").toString();
    }

    /**
     * One audio set with one representation; the server answers 404 for audio.mp4, and the tests
     * read only the track ids.
     */
    private static String audio(String id, String lang, String codecs) {
        return "  <AdaptationSet contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"" + lang + "\">\n"
                + "   <Representation id=\"" + id + "\" bandwidth=\"64000\" codecs=\"" + codecs + "\" audioSamplingRate=\"48000\">\n"
                + "    <BaseURL>audio.mp4</BaseURL><SegmentBase indexRange=\"0-100\"/>\n"
                + "   </Representation>\n"
                + "  </AdaptationSet>\n";
    }

    /**
     * Inserted ads: period 1 announces an opportunity and then its placement, period 2 has a
     * placement of its own (which takes the last opportunity's values).
     */
    private static String vodMpd() {
        // Each period's events as name and payload pairs; periods 0 and 3 have none.
        String[][] events = {{}, {"OpportunityStart", "b3Bw", "PlacementStart", "cGwx"}, {"PlacementStart", "cGwy"}, {}};
        StringBuilder mpd = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT40S\""
                + " minBufferTime=\"PT1S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\">\n");
        for (int p = 0; p < events.length; p++) {
            mpd.append(" <Period id=\"v").append(p).append("\" start=\"PT").append(p * 10).append("S\">\n");
            // An EventStream is opened, and later closed, only for periods that have events.
            if (events[p].length > 0) mpd.append("  <EventStream schemeIdUri=\"urn:LGAd:adEvent:2015\" timescale=\"1000\">");
            // Steps through the pairs: in period 1 the first pair gets presentationTime 0 and id
            // 10, the second (e = 2) time 1000 and id 12; period 2's single pair gets time 0 and
            // id 20.
            for (int e = 0; e < events[p].length; e += 2) {
                String tag = "LGAd:" + events[p][e];
                String xml = "<" + tag + "><LGAd:Payload encoding=\"xs:base64Binary\" compression=\"none\">"
                        + events[p][e + 1] + "</LGAd:Payload></" + tag + ">";
                mpd.append("<Event presentationTime=\"").append(e * 500).append("\" id=\"").append(p * 10 + e)
                        .append("\" messageData=\"").append(xml.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"))
                        .append("\"/>");
            }
            if (events[p].length > 0) mpd.append("</EventStream>\n");
            mpd.append(audio("a" + p, "en", "mp4a.40.2")).append(" </Period>\n");
        }
        return mpd.append("</MPD>\n").toString();
    }

    private static final String VTT = "WEBVTT\n\n00:00:00.000 --> 00:00:05.000\nHallo\n";

    private HttpServer server;
    private String base;
    private DartSide dart;
    /**
     * Synchronized because the handler adds calls while the test thread reads the list.
     */
    private final List<MethodCall> dartCalls = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // Both bodies are built once, before the server starts, and shared by every request.
        byte[] manifest = mpd().getBytes(StandardCharsets.UTF_8);
        byte[] vodManifest = vodMpd().getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only /ads.mpd, /vod.mpd and /subs.vtt have bodies; any other path gets an empty one.
            byte[] body = path.equals("/ads.mpd") ? manifest : path.equals("/vod.mpd") ? vodManifest
                    : path.equals("/subs.vtt") ? VTT.getBytes(StandardCharsets.UTF_8) : new byte[0];
            // 200 with the exact length when there is a body; otherwise 404 with -1, which sends
            // no body.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length == 0 ? -1 : body.length);
            if (body.length > 0) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        dart = DartSide.start(null);
        // Dart's parseSegmentationType (the segmentation type of a marker, in hex), parseOpportunity
        // and parsePlacement (what an inserted-ad payload holds): answers that depend on the argument.
        Map<String, Object> answers = new HashMap<>();
        // Keys are the method name, a space and the argument, so the marker BREAK is answered with
        // "22"; UNKNOWN has no entry and gets notImplemented.
        answers.put("parseSegmentationType BREAK", "22");
        answers.put("parseSegmentationType CHAPTER", "10");
        answers.put("parseOpportunity b3Bw", map("Type", "midRoll", "TimeOffsetMerged", 5, "SecondsDelta", 2));
        answers.put("parsePlacement cGwx", map("PlacementObject", "placement 1"));
        answers.put("parsePlacement cGwy", map("PlacementObject", "placement 2"));
        dart.engine.getDartExecutor().setDartMethodHandler("horizon_player", (call, result) -> {
            dartCalls.add(call);
            Object answer = answers.get(call.method + " " + call.arguments);
            if (answer != null) result.success(answer);
            else result.notImplemented();
        });
    }

    @After
    public void tearDown() {
        // dart stays null if setUp failed before starting it.
        if (dart != null) dart.finish();
        server.stop(0);
    }

    private void load(String adBreakType) {
        load(adBreakType, "/ads.mpd");
    }

    private void load(String adBreakType, String path) {
        Map<String, Object> configuration = new HashMap<>();
        // A null type leaves the key out, so the configuration map is sent empty.
        if (adBreakType != null) configuration.put("expectedZaltaDorType", adBreakType);
        dart.call("horizon_player", "setConfiguration", configuration);
        // setConfiguration must come first; load has to answer true for the test to go on.
        assertEquals(true, dart.call("horizon_player", "load",
                Collections.singletonMap("url", base + path)).value);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Takes the arguments as key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> adBreak(long start, long end, String type) {
        // The break shape the SCTE and asset-identifier parsers send: empty metadata,
        // opportunityType unknown and the rest null.
        return map("startTimeMs", start, "endTimeMs", end, "metadata", "", "type", type, "opportunityType", "unknown",
                "placementCategory", null, "markerD", null, "oppTimeOffsetMerged", null, "oppSecondsDelta", null);
    }

    private static Map<String, Object> segment(String type, long start, long end) {
        // A HashMap, so equality with the received map does not depend on key order.
        Map<String, Object> m = new HashMap<>();
        m.put("segmentationTypeId", type);
        m.put("startTimeMs", start);
        m.put("endTimeMs", end);
        return m;
    }

    private static boolean hasTracks(List<Object> audioTracks) {
        // Requires the latest event to be a non-empty list, so the wait passes only once tracks
        // are actually listed.
        return !audioTracks.isEmpty() && !((List<?>) audioTracks.get(audioTracks.size() - 1)).isEmpty();
    }

    /** The ids of the audio tracks last sent on "/audioTracks". */
    private static List<Object> audioIds(List<Object> audioTracks) {
        // Reads only the last "/audioTracks" event and takes the id of each track map in it.
        List<?> last = (List<?>) audioTracks.get(audioTracks.size() - 1);
        return last.stream().map(t -> ((Map<?, ?>) t).get("id")).collect(Collectors.toList());
    }

    @Test
    public void scteMarkersBecomeAdBreaksAndSegmentsByTheTypesDartGives() {
        List<Object> ads = dart.listenLive("horizon_player/ads");
        List<Object> scte = dart.listenLive("horizon_player/scteSegments");
        List<Object> type = dart.listenLive("horizon_player/manifest_type");
        List<Object> audio = dart.listenLive("horizon_player/audioTracks");
        load("dpg");
        // Waits for the first ads event and a non-empty track list before anything is compared.
        DartSide.waitFor(() -> !ads.isEmpty() && hasTracks(audio));

        // Dart was asked once per marker run (the repeat in period 2 continues period 1's run)
        assertEquals(Arrays.asList("BREAK", "CHAPTER", "BREAK", "UNKNOWN"),
                dartCalls.stream().map(c -> c.arguments).collect(Collectors.toList()));
        // type 0x22 makes breaks, 0x10 only a segment; the unknown marker gives nothing
        assertEquals(Collections.singletonList(Arrays.asList(adBreak(10_000, 30_000, "dpg"), adBreak(40_000, 50_000, "dpg"))), ads);
        assertEquals(Collections.singletonList(Arrays.asList(segment("0x22", 10_000, 30_000),
                segment("0x10", 30_000, 40_000), segment("0x22", 40_000, 50_000))), scte);
        // The manifest's type attribute, static, is sent once.
        assertEquals(Collections.singletonList("static"), type);
        // the audio tracks leave out the periods inside a break or segment, and the rejected AC-3 set
        assertEquals(Arrays.asList("a0", "a5", "a6"), audioIds(audio));
    }

    @Test
    public void assetIdentifiersMarkAdPeriodsWithoutAskingDart() {
        List<Object> ads = dart.listenLive("horizon_player/ads");
        List<Object> scte = dart.listenLive("horizon_player/scteSegments");
        List<Object> audio = dart.listenLive("horizon_player/audioTracks");
        List<Object> state = dart.listenLive("horizon_player/state");
        load("basic");
        DartSide.waitFor(() -> !ads.isEmpty() && hasTracks(audio));

        // Only period 2, from 20 to 30 seconds, carries the asset identifier, so it is the single
        // break.
        assertEquals(Collections.singletonList(Collections.singletonList(adBreak(20_000, 30_000, "basic"))), ads);
        // this parser gives no SCTE segments: the channel gets null
        assertEquals(Collections.singletonList(null), scte);
        // This parser reads no markers, so the handler is never called.
        assertTrue(dartCalls.isEmpty());
        // the ad period's audio is not listed, also once the player plays the manifest
        DartSide.waitFor(() -> state.contains("playing"));
        // Only ad2 (the asset-identifier period) and the AC-3 set are missing from the list.
        assertEquals(Arrays.asList("a0", "ad1", "a3", "ad4", "a5", "a6"), audioIds(audio));
    }

    @Test
    public void withoutAnAdBreakTypeTheAdsChannelGetsAnEmptyListAndAllTracksAreListed() {
        List<Object> ads = dart.listenLive("horizon_player/ads");
        List<Object> scte = dart.listenLive("horizon_player/scteSegments");
        List<Object> type = dart.listenLive("horizon_player/manifest_type");
        List<Object> audio = dart.listenLive("horizon_player/audioTracks");
        load(null);
        DartSide.waitFor(() -> !ads.isEmpty() && !type.isEmpty() && hasTracks(audio));

        // A single empty list, while the SCTE channel gets no event at all.
        assertEquals(Collections.singletonList(Collections.emptyList()), ads);
        assertEquals(Collections.emptyList(), scte);
        assertEquals(Collections.singletonList("static"), type);
        // All seven AAC tracks are listed; only the AC-3 set is still left out.
        assertEquals(Arrays.asList("a0", "ad1", "ad2", "a3", "ad4", "a5", "a6"), audioIds(audio));
        assertTrue(dartCalls.isEmpty());
    }

    @Test
    public void insertedAdsAreReadFromTheirOpportunityAndPlacementThroughDart() {
        List<Object> ads = dart.listenLive("horizon_player/ads");
        load("vod", "/vod.mpd");
        DartSide.waitFor(() -> !ads.isEmpty());

        // One opportunity in period 1 and a placement in each of periods 1 and 2, asked in that
        // order.
        assertEquals(Arrays.asList("parseOpportunity", "parsePlacement", "parsePlacement"),
                dartCalls.stream().map(c -> c.method).collect(Collectors.toList()));
        // Period 1's break, 10 to 20 seconds, carries placement 1 and the values parsed from the
        // opportunity.
        Map<String, Object> first = map("startTimeMs", 10_000L, "endTimeMs", 20_000L, "metadata", "placement 1",
                "type", "vod", "opportunityType", "midRoll", "placementCategory", null, "markerD", null,
                "oppTimeOffsetMerged", 5, "oppSecondsDelta", 2);
        Map<String, Object> second = new HashMap<>(first);
        // Period 2's break, 20 to 30 seconds, reuses the last opportunity's midRoll, 5 and 2 and
        // differs only in times and placement.
        second.putAll(map("startTimeMs", 20_000L, "endTimeMs", 30_000L, "metadata", "placement 2"));
        assertEquals(Collections.singletonList(Arrays.asList(first, second)), ads);
    }
}
