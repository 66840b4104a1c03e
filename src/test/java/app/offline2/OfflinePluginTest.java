package app.offline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import backplaneserver.StandInBackplane;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoSegmentedFile;
import com.melvato.horizonx.DartSide;
import com.sun.net.httpserver.HttpServer;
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
 * The offline jobs (JOBS.md 3.4, 3.5, offline half of 3.6) through horizon_offline and its six event channels, with
 * the real app started by DartSide. The engine's registration sits behind the SDK's licence check, which always
 * refuses, and an offline licence can't be had here (the licence server is a stand-in that refuses): those jobs end
 * in that refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePluginTest {

    private static final String CH = "horizon_offline";

    private DartSide dart;
    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private String base;
    private StandInBackplane backplane;
    private String device; // the device's Android id
    private static final String MPD = "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
            + " mediaPresentationDuration=\"PT8S\" minBufferTime=\"PT2S\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\">"
            + "<Period id=\"0\" start=\"PT0S\"><AdaptationSet mimeType=\"video/mp4\"><Representation id=\"v0\" bandwidth=\"800000\""
            + " width=\"640\" height=\"360\" codecs=\"avc1.4d401e\"><SegmentTemplate timescale=\"1000\" duration=\"4000\""
            + " initialization=\"v0/init.mp4\" media=\"v0/$Number$.m4s\" startNumber=\"1\"/></Representation></AdaptationSet></Period></MPD>";

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A local HLS and DASH stream; every request is recorded.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            requests.add(path);
            String body = path.endsWith(".mpd") ? MPD : path.endsWith(".m4s") ? "media" : path.endsWith("master.m3u8")
                    ? "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\nv.m3u8\n"
                    : path.endsWith("v.m3u8")
                    ? "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\ns0.ts\n#EXTINF:4.0,\ns1.ts\n#EXT-X-ENDLIST\n"
                    : path.endsWith(".ts") ? "segment" : null;
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The SDK's backplane address (meta-data BRIRIDOR_SERVER_URL) points at the stand-in on this machine.
        backplane = new StandInBackplane().start();
        DartSide.metaData().putString("BRIRIDOR_SERVER_URL", backplane.url());
        dart = DartSide.start(null);
        device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @After
    public void finish() throws InterruptedException {
        if (dart != null) dart.finish();
        server.stop(0);
        backplane.stop();
        // The end of the process: the SDK's process-wide stores (a registration stays in them) go with it, and the
        // next test's app starts as a fresh install. Room clears its tables off the main thread.
        Thread clear = new Thread(() -> com.briridor.common.database.impl.CommonDatabase.Companion
                .getOrCreate(RuntimeEnvironment.getApplication()).clearAllTables());
        clear.start();
        clear.join();
        if (app.storage2.CacheDatabase.getDatabase() != null) app.storage2.CacheDatabase.getDatabase().close();
        app.storage2.CacheDatabase.instance = null;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Waits until the channel has at least n events; fails after 10 s. */
    private List<Object> events(String channel, int n) {
        DartSide.await(n + " events on " + channel, 10_000, () -> dart.events(channel).size() >= n);
        return dart.events(channel);
    }

    /** The SDK's stored app-launch events (type 1), read off the main thread as its database requires. */
    private static String appLaunchReports() {
        StringBuilder json = new StringBuilder();
        Thread read = new Thread(() -> com.briridor.virtuososdk.utility.CommonUtil.getServiceHelper().getEventLog()
                .queryAssetsByType(1).forEach(e -> json.append(e.getJsonData())));
        read.start();
        try {
            read.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return json.toString();
    }

    private Map<String, Object> credentials(String backplaneUrl) {
        return map("backplaneUrl", backplaneUrl, "appSignature", "sig", "appKey", "key", "userId", "user-1");
    }

    @Test
    public void eventChannelsSendTheEngineAndStorageStateOnListen() {
        dart.listen(CH + "/engineState", null);
        dart.listen(CH + "/space", null);
        dart.listen(CH + "/listOfAssets", null);
        dart.listen(CH + "/offlineViewingDiagnosticInfo", null);
        assertEquals(Collections.singletonList(-1), events(CH + "/engineState", 1));
        // the device: 32 GB of storage; no engine yet, so none of it is available to downloads
        assertEquals("{\"usedSpace\":0,\"availableSpace\":0,\"totalSpace\":34359738368}", DartSide.toJson(events(CH + "/space", 1).get(0)));
        assertEquals(map("FullAssetList", Collections.emptyList()), events(CH + "/listOfAssets", 1).get(0));
        @SuppressWarnings("unchecked")
        Map<String, Object> diagnostic = (Map<String, Object>) events(CH + "/offlineViewingDiagnosticInfo", 1).get(0);
        assertEquals(-1, diagnostic.get("engineState"));
        assertEquals(true, diagnostic.get("downloadEnabled"));
    }

    /**
     * Startup against the backplane (a stand-in on this machine): the SDK registers the device and syncs; the sync
     * meets the SDK's licence check, which refuses: the engine is registered but not authenticated. 15 s on, the SDK
     * reports the app's launch with the app's version. Two downloads started together as the process's first, one with
     * a poster and a channel logo, and a third after them, are parsed and queued and each ends in the refusal of its
     * offline (DRM) licence, which names the title of Dart's metadata.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void startupRegistersTheDeviceWhoseSyncMeetsTheLicenceRefusalAndDownloadsEndInTheOfflineLicenceRefusal() {
        dart.listen(CH + "/assetState", null);
        dart.listen(CH + "/error", null);
        Object started = dart.call(CH, "startup", credentials(backplane.url())).value;
        assertEquals(backplane.requests().toString(), true, started);
        assertEquals(Collections.singletonList(device), backplane.devices());
        // The sync hands out no licence (the stand-in has none to give): the SDK's licence check refuses.
        DartSide.await("the sync", 10_000, () -> backplane.requests().contains("client/sync")
                && ((List<String>) dart.call(CH, "getBriridorStates", null).value).get(1).endsWith("(0)"));
        List<String> states = (List<String>) dart.call(CH, "getBriridorStates", null).value;
        assertEquals("Authentication State:NOT_AUTHENTICATED (0)", states.get(1));
        assertTrue(states.toString(), states.contains("Device Name: " + device) && !states.contains("Last Auth: -1"));
        List<String> asked = backplane.requests();
        asked.remove("client/heartbeat"); // the clock-sync heartbeat, sent while the SDK's (process-wide) clock is not trusted yet
        assertEquals(Arrays.asList("client/register", "client/sync"), asked);
        assertEquals(Collections.emptyList(), dart.events(CH + "/error"));
        dart.runFor(15_000);
        DartSide.await("the app-launch report", 10_000, () -> appLaunchReports().contains("\"app_launch_app_version\":\"5.11.9508\""));
        // Downloads: the app takes the engine as started and hands each asset to the SDK, which reads its manifest.
        for (List<String> together : Arrays.asList(Arrays.asList("a5", "a6"), Collections.singletonList("a7"))) {
            for (String id : together) {
                Map<String, Object> args = map("assetId", id, "url", base + "/dash/" + id + ".mpd", "metadata", "{\"title\":\"Film "
                        + id + "\"}", "licenseUrl", base + "/licence", "drmToken", "t");
                if (id.equals("a6")) args.putAll(map("posterUrl", base + "/poster.jpg", "channelLogo", base + "/logo.png"));
                dart.call(CH, "startDownload", args);
            }
            for (String id : together) {
                Map<String, Object> refused = map("typeOfError", "LicenseAcqError", "message", "licence request refused by " + base
                        + "/licence", "metadata", "Film " + id);
                DartSide.await("the refusal of " + id, 15_000, () -> dart.events(CH + "/error").contains(refused));
            }
        }
        assertTrue(dart.events(CH + "/assetState").contains(map("assetId", "a5", "state", "waiting")));
        assertTrue(requests.containsAll(Arrays.asList("/dash/a5.mpd", "/dash/a6.mpd", "/dash/a7.mpd")));
    }

    @Test
    public void startupWithoutUsableCredentialsAnswersFalseAndReportsEngineStartFail() {
        dart.listen(CH + "/error", null);
        assertEquals(false, dart.call(CH, "startup", Collections.emptyMap()).value);
        assertEquals(false, dart.call(CH, "startup", credentials("not a url")).value);
        Map<String, Object> startFail = map("typeOfError", "EngineStartFail", "additionalParam", 0);
        assertEquals(Arrays.asList(startFail, startFail), events(CH + "/error", 2));
    }

    @Test
    public void startDownloadMarksTheAssetWaitingThenReportsTheEngineRefusal() {
        dart.listen(CH + "/assetState", null);
        dart.listen(CH + "/error", null);
        dart.call(CH, "startup", credentials("not a url")); // stores the config the download starts the engine with
        Map<String, Object> args = map("assetId", "a1", "url", base + "/hls/master.m3u8", "metadata", "{\"title\":\"Film\"}");
        assertNull(dart.call(CH, "startDownload", args).value);
        List<Object> states = events(CH + "/assetState", 2);
        assertEquals("waiting", ((Map<?, ?>) states.get(0)).get("state"));
        assertEquals("default", ((Map<?, ?>) states.get(1)).get("state"));
        assertEquals("a1", ((Map<?, ?>) states.get(1)).get("assetId"));
        assertEquals(2, events(CH + "/error", 2).size()); // startup's, then the download's EngineStartFail
        assertEquals("EngineStartFail", ((Map<?, ?>) dart.events(CH + "/error").get(1)).get("typeOfError"));
    }

    @Test
    public void startDownloadWithBadArgumentsReportsAGeneralError() {
        dart.listen(CH + "/assetState", null);
        dart.listen(CH + "/error", null);
        dart.call(CH, "startDownload", map("assetId", "a2")); // no url
        dart.call(CH, "startDownload", map("url", base + "/hls/master.m3u8")); // no asset id
        assertEquals(Arrays.asList(map("typeOfError", "GeneralError"), map("typeOfError", "GeneralError")), events(CH + "/error", 2));
        List<Object> states = events(CH + "/assetState", 1);
        assertEquals(1, states.size());
        assertEquals("a2", ((Map<?, ?>) states.get(0)).get("assetId"));
        assertEquals("errorTimeout", ((Map<?, ?>) states.get(0)).get("state"));
    }

    /**
     * Dart is answered before the work. Pause and resume bind the SDK's download service and call it once connected,
     * behind the app's authentication, which the SDK's licence refusal never grants here: nothing is bound for them.
     */
    @Test
    public void pauseAndResumeAnswerAtOnceAndLeaveTheUnregisteredEngineAlone() {
        dart.listen(CH + "/engineState", null);
        dart.idle();
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        assertTrue(dart.call(CH, "pauseEngine", null).done);
        assertTrue(dart.call(CH, "resumeEngine", null).done);
        dart.idle();
        assertEquals(Collections.singletonList(-1), events(CH + "/engineState", 1));
        @SuppressWarnings("unchecked")
        List<String> states = (List<String>) dart.call(CH, "getBriridorStates", null).value;
        assertEquals("Engine State: UNKNOWN", states.get(0));
        assertTrue(states.toString(), states.contains("Authentication State:null"));
        dart.idle();
        assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void mobileDownloadingIsStoredAndClearedByCleanup() {
        assertEquals(0, dart.call(CH, "currentMobileDownloading", null).value);
        assertEquals(1, dart.call(CH, "currentMobileDownloading", 1).value);
        assertEquals(1, dart.call(CH, "currentMobileDownloading", null).value);
        assertEquals(1, dart.call(CH, "currentMobileDownloading", "yes").value); // not an int: the stored value stays
        assertTrue(dart.call(CH, "cleanup", null).done);
        assertEquals(0, dart.call(CH, "currentMobileDownloading", null).value);
    }

    @Test
    public void assetListsAndStatesOfAnEngineWithNoAssets() {
        assertEquals(Collections.emptyList(), dart.call(CH, "getListOfAssets", null).value);
        assertEquals(Collections.emptyList(), dart.call(CH, "getListOfShortAssets", null).value);
        assertEquals(map("state", "default"), dart.call(CH, "getAssetState", map("assetId", "a1")).value);
        assertEquals(map("state", "default"), dart.call(CH, "getAssetState", "not a map").value);
        // Behind the engine's registration: answered at once, nothing to update or expire.
        assertTrue(dart.call(CH, "updateAssetInfo", map("assetId", "a1", "url", base + "/hls/master.m3u8", "metadata", "{}",
                "expireAfterDownload", 10, "expireAfterPlay", 10, "endWindowInSeconds", 10)).done);
        assertTrue(dart.call(CH, "markAssetAsNotAvailable", map("assetId", "a1")).done);
        assertEquals(map("state", "default"), dart.call(CH, "getAssetState", map("assetId", "a1")).value);
    }

    @Test
    public void deletesAnswerAndRemovingByIdsSendsTheFullListAgain() {
        assertEquals(true, dart.call(CH, "deleteFromThisDevice", null).value);
        assertEquals(true, dart.call(CH, "deleteFromAllDevices", null).value);
        dart.listen(CH + "/listOfAssets", null);
        events(CH + "/listOfAssets", 1);
        assertTrue(dart.call(CH, "removeAssetsByIds", map("assetsIds", Arrays.asList("a1", "a2"))).done);
        List<Object> lists = events(CH + "/listOfAssets", 2);
        assertEquals(2, lists.size());
        assertEquals(map("FullAssetList", Collections.emptyList()), lists.get(1));
    }

    @Test
    public void deviceNameIsTheDevicesName() {
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "device_name", "Den TV");
        assertEquals("Den TV", dart.call(CH, "deviceName", null).value);
    }

    @Test
    public void offlineLicencesAreRefused() {
        assertEquals(map("licenseState", 2), dart.call(CH, "validateLicense", map("assetId", "a1")).value);
        assertEquals(map("licenseState", 2), dart.call(CH, "renewLicense", map("assetId", "a1")).value); // bad arguments
        @SuppressWarnings("unchecked")
        Map<String, Object> renewed = (Map<String, Object>) dart.call(CH, "renewLicense", map("assetId", "a1",
                "manifestUrl", base + "/licence", "token", "t", "drmContentId", "c1")).value;
        assertEquals(0, renewed.get("licenseState"));
        // the device's DRM makes the key request; the licence server refuses it
        assertEquals("licence request refused by " + base + "/licence", renewed.get("additionalParam"));
        assertEquals(Collections.emptyList(), dart.call(CH, "getAssetLicenseStates", null).value);
    }

    @Test
    public void startPlaybackOfAnAssetTheEngineDoesNotHoldIsAnError() {
        DartSide.Reply reply = dart.call(CH, "startPlayback", map("assetId", "a1"));
        assertEquals("", reply.errorCode);
        assertEquals("", dart.call(CH, "startPlayback", null).errorCode);
        assertTrue(dart.call(CH, "stopPlayback", map("assetId", "a1")).done);
    }

    @Test
    public void aDownloadCompleteBroadcastUpdatesTheAssetStateAndNotifies() {
        Context context = RuntimeEnvironment.getApplication();
        dart.listen(CH + "/assetState", null);
        dart.call(CH, "startup", credentials("not a url")); // builds the engine, which sets the SDK up
        dart.call(CH, "notificationStrings", map("ovDownloadCompleted", "Ready to watch", "ovPlayAction", "Play"));
        VirtuosoSegmentedFile asset = new VirtuosoSegmentedFile(6);
        asset.assetId = "a3";
        asset.setStartCount(10); // the download status: complete
        Intent complete = new Intent("com.example.tv.virtuoso.content.provider.NOTIFICATION_DOWNLOAD_COMPLETE")
                .setPackage(context.getPackageName()).putExtra("notification_file", asset);
        context.sendBroadcast(complete);
        List<Object> states = events(CH + "/assetState", 1);
        assertEquals(map("assetId", "a3", "state", "downloaded"), states.get(0));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        DartSide.await("the notification", 10_000, () -> shadowOf(manager).getNotification(11) != null);
        Notification shown = shadowOf(manager).getNotification(11);
        assertEquals("Ready to watch", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play", shown.actions[0].title.toString());
        // Tapping Play, then View downloads, brings the activity the notification's intents; Dart is told, the notification goes.
        dart.answer(CH, "playOfflineAsset", null);
        dart.answer(CH, "openDownloadTab", null);
        dart.controller.newIntent(shadowOf(shown.actions[0].actionIntent).getSavedIntent());
        dart.controller.newIntent(shadowOf(shown.actions[1].actionIntent).getSavedIntent());
        dart.controller.newIntent(new Intent("ACTION_PLAY_ASSET")); // no asset id: ignored
        dart.idle();
        assertEquals(Arrays.asList(CH + " playOfflineAsset a3", CH + " openDownloadTab null"),
                dart.nativeCalls.stream().filter(c -> c.startsWith(CH + " ")).collect(java.util.stream.Collectors.toList()));
        assertNull(shadowOf(manager).getNotification(11));
    }

    @Test
    public void theNotificationsDeleteActionStartsRemovingTheAsset() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(context, com.ralrevex.horizon.horizon_offline.notifications.NotificationReceiver.class)
                .setAction("com.example.tv.ACTION_DELETE_ASSET").putExtra("EXTRA_ASSET_ID", "a4"));
        AssetIdHolder ids = org.koin.core.context.GlobalContext.get().getKoin().get(
                kotlin.jvm.JvmClassMappingKt.getKotlinClass(AssetIdHolder.class), null, null);
        DartSide.await("the asset marked active", 10_000, () -> ids.isActive("a4"));
        assertTrue(ids.isActive("a4"));
    }

    @Test
    public void removeOfflineLicensesEmptiesTheLicenceStore() {
        Context context = RuntimeEnvironment.getApplication();
        dart.call(CH, "startup", credentials("not a url")); // sets the SDK up
        com.briridor.virtuososdk.client.drm.LicenseManager store = new com.briridor.virtuososdk.client.drm.LicenseManager();
        store.setAssetId("asset-1"); // an offline licence as a download's licence acquisition stores it
        assertTrue(store.saveLicense(context, "asset-1", new byte[] {1, 2, 3}));
        assertEquals(1, store.getKeys(context).size());
        assertNull(dart.call(CH, "removeOfflineLicenses", null).value);
        DartSide.await("the licences removed", 10_000, () -> store.getKeys(context).isEmpty());
    }
}
