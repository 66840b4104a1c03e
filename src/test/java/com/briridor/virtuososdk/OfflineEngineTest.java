package com.briridor.virtuososdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.client.IService;
import com.briridor.virtuososdk.client.builders.MPDAssetBuilder;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import app.offline2.VirtuosoHolder;
import com.briridor.virtuososdk.client.Virtuoso;
import com.melvato.horizonx.DartSide;
import java.net.InetAddress;
import java.net.Socket;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.briridor.virtuososdk.interfaces.toolkit.ContentProviderAssetStore;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoSegmentedFile;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The offline download SDK (JOBS.md 3.4, 3.5, 2.3, 2.4), reached as the app reaches it: the Virtuoso client that the
 * app's VirtuosoHolder builds once the app has started.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineEngineTest {

    private DartSide dart;
    private Virtuoso running;

    @After
    public void finish() {
        // the end of the process: the SDK lets its services go (the app's pause) and its process-wide database goes
        if (running != null) running.start();
        if (dart != null) dart.finish();
        if (app.storage2.CacheDatabase.getDatabase() != null) app.storage2.CacheDatabase.getDatabase().close();
        app.storage2.CacheDatabase.instance = null;
        com.briridor.common.utility.SdkConfig.applySdkPackage(null);
        if (media != null) media.stop(0);
    }

    private Virtuoso startSdk() {
        dart = DartSide.start(null);
        VirtuosoHolder holder = GlobalContext.get().getKoin().get(
                kotlin.jvm.JvmClassMappingKt.getKotlinClass(VirtuosoHolder.class), null, null);
        Virtuoso virtuoso = holder.requireVirtuoso();
        running = virtuoso;
        virtuoso.stop(); // the SDK's resume, as EngineStarter calls it before registering
        dart.idle();
        return virtuoso;
    }

    private static void await(String what, java.util.function.BooleanSupplier done) {
        DartSide.await("waiting for " + what, 15_000, done);
    }

    @Test
    public void theSdkStartsBindsItsServiceAndListensOnLoopback() throws Exception {
        Virtuoso virtuoso = startSdk();
        Context app = RuntimeEnvironment.getApplication();
        await("the proxy port", () -> app.getSharedPreferences("VirtuosoProxy", Context.MODE_PRIVATE).getInt("port", 0) > 0);
        int port = app.getSharedPreferences("VirtuosoProxy", Context.MODE_PRIVATE).getInt("port", 0);
        assertEquals("http://127.0.0.1:" + port + "/", com.briridor.common.utility.SdkConfig.getPackageName());
        try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
            assertTrue(s.isConnected());
        }
        IService service = virtuoso.getService();
        boolean[] connected = new boolean[1];
        service.setConnectionObserver(new IService.IConnectionObserver() {
            @Override public void connected() { connected[0] = true; }
            @Override public void disconnected() { connected[0] = false; }
        });
        service.bind();
        await("the engine service", () -> connected[0]);
    }

    /** A small DASH asset (two 2 s video segments and an init segment) served on 127.0.0.1 by the test. */
    private HttpServer media;
    private final List<String> requested = java.util.Collections.synchronizedList(new ArrayList<>());

    private String serveMedia() throws Exception {
        media = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        media.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            byte[] body;
            if (path.endsWith(".mpd")) {
                body = ("<?xml version=\"1.0\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" "
                        + "mediaPresentationDuration=\"PT4S\" minBufferTime=\"PT2S\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\">"
                        + "<Period id=\"p0\" start=\"PT0S\" duration=\"PT4S\">"
                        + "<AdaptationSet mimeType=\"video/mp4\" contentType=\"video\" segmentAlignment=\"true\">"
                        + "<SegmentTemplate timescale=\"1000\" duration=\"2000\" startNumber=\"1\" initialization=\"v/init.mp4\" media=\"v/seg-$Number$.m4s\"/>"
                        + "<Representation id=\"v1\" bandwidth=\"500000\" width=\"640\" height=\"360\" codecs=\"avc1.64001e\"/>"
                        + "</AdaptationSet></Period></MPD>").getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith(".m3u8")) {
                body = ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n"
                        + "#EXTINF:2.0,\nseg0.ts\n#EXTINF:2.0,\nseg1.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
            } else {
                body = new byte[1000 + path.length()];
                java.util.Arrays.fill(body, (byte) path.length());
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        media.start();
        return "http://127.0.0.1:" + media.getAddress().getPort();
    }

    @Test
    public void aDashAssetIsParsedFromTheServerWrittenAndQueued() throws Exception {
        String base = serveMedia();
        Virtuoso virtuoso = startSdk();
        Object[] parsed = new Object[3];
        virtuoso.getAssetManager().addMpdAsset(new MPDAssetBuilder().setAssetId("dash-1").setRequiresWifi(true) /* ManifestParseManager queues when set */
                .setUrl(new URL(base + "/dash/manifest.mpd"))
                .setParserObserver((asset, status, addedToQueue) -> { parsed[1] = status; parsed[2] = addedToQueue; parsed[0] = asset; })
                .build());
        await("the parse", () -> parsed[1] != null);
        ISegmentedAsset asset = (ISegmentedAsset) parsed[0];
        assertEquals(0, parsed[1]);                          // parsed
        assertEquals(true, parsed[2]);                       // and queued
        assertEquals("dash-1", asset.getAssetId());
        assertEquals(3, asset.getSegmentCount());            // the init segment and the two media segments of 4 s at 2 s
        assertTrue(requested.toString(), requested.contains("/dash/manifest.mpd"));
        // the manifest the proxy will serve is written to the asset's folder
        java.io.File generated = new java.io.File(asset.getManifestUrl() + "generated_manifest");
        assertTrue(generated.getPath(), generated.length() > 0);
        assertEquals(1, virtuoso.getAssetManager().getByAssetId("dash-1").size());
    }

    /** The app reaches the SDK for these calls once its engine has authenticated (startup answered by the backplane,
     * which is not here): as it stored that in an earlier run. */
    private static void authenticatedInAnEarlierRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("offline_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("authenticated", true).commit();
    }

    /** An asset as the SDK adds it: its row made by the SDK's store, waiting for its download. */
    private static VirtuosoSegmentedFile addAsset(Virtuoso virtuoso, String assetId) throws Exception {
        return ((ContentProviderAssetStore) virtuoso.getAssetManager()).createSegmentedFile(assetId,
                "http://127.0.0.1:9/" + assetId + "/manifest.mpd", "user", false, false, 0, -1, -1, -1, -1, -1, -1, 0);
    }

    /** Its download as it ends: its files in its folder in the SDK's media storage, its row marked downloaded. */
    private static File download(VirtuosoSegmentedFile asset, long completeTime) throws Exception {
        File folder = new File(asset.getManifestUrl());
        assertTrue(folder.getPath(), folder.getPath().contains("virtuoso/media"));
        File video = new File(folder, "v");
        assertTrue(video.mkdirs());
        java.nio.file.Files.write(new File(folder, "generated_manifest").toPath(), "<MPD/>".getBytes(StandardCharsets.UTF_8));
        java.nio.file.Files.write(new File(video, "0-init.mp4").toPath(), new byte[100]);
        java.nio.file.Files.write(new File(video, "1-seg-1.m4s").toPath(), new byte[1000]);
        ContentValues done = new ContentValues();
        done.put("errorType", 10);                           // downloaded
        done.put("pending", 0);
        done.put("expectedSize", 1100);
        done.put("contentLength", 1100);
        done.put("completeTime", completeTime);
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().update(
                ContentUris.withAppendedId(contentUri(), asset.getId()), done, null, null));
        return folder;
    }

    private static Uri contentUri() {
        return Uri.parse("content://" + com.briridor.virtuososdk.utility.CommonUtil.getAuthority(RuntimeEnvironment.getApplication()) + "/content");
    }

    /** A column of the asset's stored row, or null when it has no row. */
    private static Long column(String assetId, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(contentUri(),
                new String[]{column}, "assetId=?", new String[]{assetId}, null)) {
            return c.moveToFirst() ? c.getLong(0) : null;
        }
    }

    @Test
    public void aDownloadedAssetThatDartRemovesLosesItsRowAndFiles() throws Exception {
        authenticatedInAnEarlierRun();
        Virtuoso virtuoso = startSdk();
        File folder = download(addAsset(virtuoso, "gone-1"), System.currentTimeMillis() / 1000);

        DartSide.Reply reply = dart.call("horizon_offline", "removeAssetsByIds",
                java.util.Collections.singletonMap("assetsIds", java.util.Collections.singletonList("gone-1")));
        assertEquals(null, reply.errorCode);
        // the removal runs on the app's coroutines: the SDK marks the asset and its delete worker runs
        DartSide.waitFor(() -> column("gone-1", "_id") == null);
        assertEquals(null, column("gone-1", "_id"));
        assertTrue(folder.getPath(), !folder.exists());
    }

    /** Dart's updateAssetInfo for a queued asset (its metadata and expiry after download, as for every download), stored. */
    private void assetInfo(String assetId, String url, String metadata, long expireAfterDownload) {
        Map<String, Object> info = new java.util.HashMap<>();
        info.put("assetId", assetId);
        info.put("url", url);
        info.put("metadata", metadata);
        info.put("expireAfterDownload", expireAfterDownload);
        info.put("expireAfterPlay", -1);
        info.put("endWindowInSeconds", 0);
        dart.call("horizon_offline", "updateAssetInfo", info);
        await("the asset info stored", () -> Long.valueOf(expireAfterDownload).equals(column(assetId, "ead")));
    }

    @Test
    public void dartsListOfAssetsShowsADownloadedAssetOnceAsDownloaded() throws Exception {
        authenticatedInAnEarlierRun();
        Virtuoso virtuoso = startSdk();
        VirtuosoSegmentedFile asset = addAsset(virtuoso, "film-1");
        assetInfo("film-1", "http://127.0.0.1:9/film-1/manifest.mpd", "{\"title\":\"Film\"}", 86400);
        asset.addAncillaryFiles(java.util.Arrays.asList(new com.briridor.virtuososdk.client.AncillaryFile(new URL("http://127.0.0.1:9/logo.png"),
                "channelLogo", new String[] {"channelLogo"}), new com.briridor.virtuososdk.client.AncillaryFile(
                new URL("http://127.0.0.1:9/poster.jpg"), "posterUrl", new String[] {"posterUrl"}))); // as startDownload gives them
        download(asset, System.currentTimeMillis() / 1000);

        // the list is read from the SDK's lists of its assets (all but the expired, then the expired)
        DartSide.Reply reply = dart.call("horizon_offline", "getListOfAssets", null);
        List<?> assets = (List<?>) reply.value;
        assertEquals(String.valueOf(assets), 1, assets.size());
        Map<?, ?> film = (Map<?, ?>) assets.get(0);
        assertEquals("film-1", film.get("assetId"));
        assertEquals("{\"title\":\"Film\"}", film.get("metadata"));
        assertEquals("downloaded", film.get("assetState"));
        assertEquals("http://127.0.0.1:9/poster.jpg", film.get("posterUrl")); // its poster, not its logo
    }

    @Test
    public void anAssetPastTheExpiryDartGaveItLosesItsFilesWhenTheExpiryWorkerRuns() throws Exception {
        authenticatedInAnEarlierRun();
        Virtuoso virtuoso = startSdk();
        VirtuosoSegmentedFile asset = addAsset(virtuoso, "old-1");
        // while it waits for its download, Dart gives it its expiry: a minute after its download
        assetInfo("old-1", "http://127.0.0.1:9/old-1/manifest.mpd", "{}", 60);
        File folder = download(asset, System.currentTimeMillis() / 1000 - 3600);   // done an hour ago

        com.briridor.virtuososdk.manager.ExpiryWorker.enqueueExpiryWork(RuntimeEnvironment.getApplication());
        // the expiry worker runs, and the delete worker that it enqueues
        DartSide.waitFor(() -> !folder.exists() && Long.valueOf(1).equals(column("old-1", "removed")));
        assertTrue(folder.getPath(), !folder.exists());
        // the row stays, marked expired and removed
        assertEquals(Long.valueOf(3), column("old-1", "contentState"));
        assertEquals(Long.valueOf(1), column("old-1", "removed"));
    }

    @Test
    public void aQueuedAssetThatDartMarksNotAvailableIsListedSoAndStaysRemovable() throws Exception {
        authenticatedInAnEarlierRun();
        Virtuoso virtuoso = startSdk();
        // queued as a download leaves it: the SDK creates it with the JSON of Dart's metadata as its group id
        ((ContentProviderAssetStore) virtuoso.getAssetManager()).createSegmentedFile("na-1", "http://127.0.0.1:9/na-1/manifest.mpd",
                "{\"hgoMetadata\":\"{\\\"title\\\":\\\"Film\\\"}\"}", false, false, 0, -1, -1, -1, -1, -1, -1, 0);
        String ch = "horizon_offline";
        Map<String, Object> film = new java.util.HashMap<>();
        film.put("assetId", "na-1");
        film.put("metadata", "{\"title\":\"Film\"}");
        assertEquals(java.util.Collections.singletonList(film), dart.call(ch, "getListOfShortAssets", null).value);
        dart.listen(ch + "/listOfAssets", null);

        // the SDK expires it: the delete worker takes its files, its row stays, and Dart is told its state
        dart.call(ch, "markAssetAsNotAvailable", java.util.Collections.singletonMap("assetId", "na-1"));
        Map<String, Object> notAvailable = new java.util.HashMap<>();
        notAvailable.put("assetId", "na-1");
        notAvailable.put("state", "notAvailable");
        await("its new state", () -> dart.events(ch + "/listOfAssets").contains(java.util.Collections.singletonMap("AssetStateUpdate", notAvailable)));
        List<?> assets = (List<?>) dart.call(ch, "getListOfAssets", null).value;
        assertEquals(String.valueOf(assets), 1, assets.size());
        assertEquals("notAvailable", ((Map<?, ?>) assets.get(0)).get("assetState"));

        dart.call(ch, "removeAssetsByIds", java.util.Collections.singletonMap("assetsIds", java.util.Collections.singletonList("na-1")));
        DartSide.waitFor(() -> column("na-1", "_id") == null);
        assertEquals(null, column("na-1", "_id"));
    }

    /** Reads a URL as the player does: the status code and the body. */
    private static Object[] get(String url) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        java.io.InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new Object[]{code, in == null ? new byte[0] : in.readAllBytes()};
    }

    @Test
    public void theProxyServesADownloadedDashAssetAtItsPlaybackUrl() throws Exception {
        authenticatedInAnEarlierRun();
        String base = serveMedia();
        Virtuoso virtuoso = startSdk();
        Context app = RuntimeEnvironment.getApplication();
        Object[] parsed = new Object[1];
        virtuoso.getAssetManager().addMpdAsset(new MPDAssetBuilder().setAssetId("play-1").setRequiresWifi(true)
                .setUrl(new URL(base + "/dash/manifest.mpd"))
                .setParserObserver((asset, status, addedToQueue) -> parsed[0] = status).build());
        await("the parse", () -> parsed[0] != null);
        assetInfo("play-1", base + "/dash/manifest.mpd", "{\"title\":\"Film\"}", 86400);
        // Its download, as the SDK's downloader does it: each pending segment fetched to its path and its row saved complete,
        // then the asset marked complete in the queue.
        com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile asset =
                (com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile) virtuoso.getAssetManager().getByAssetId("play-1").get(0);
        engine.SegmentIterator segments = asset.getSegmentIterator(app);
        List<download.service.Segment> pending = new ArrayList<>();
        while (segments.hasNext()) {
            download.service.Segment segment = segments.next();
            if (segment.isPendingDownload() && !segment.isExcluded() && !segment.isSkipped()) pending.add(segment);
        }
        segments.close();
        assertEquals(3, pending.size());
        for (download.service.Segment segment : pending) {
            segment.generateFilePath();
            segment.markStarted();
            byte[] bytes = (byte[]) get(segment.getSourceUrl())[1];
            File file = new File(segment.getFilePath());
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), bytes);
            segment.setExpectedSize(bytes.length);
            segment.setCompleted(true);
            segment.save(app, true);
        }
        ((ContentProviderAssetStore) virtuoso.getAssetManager()).getAssetQueueSource()
                .markDownloadComplete((download.service.DownloadAsset) asset);
        requested.clear();

        await("the proxy port", () -> app.getSharedPreferences("VirtuosoProxy", Context.MODE_PRIVATE).getInt("port", 0) > 0);
        URL playback = ((ISegmentedAsset) virtuoso.getAssetManager().getByAssetId("play-1").get(0)).getPlaybackUrl();
        Object[] manifest = get(playback.toString());
        String mpd = new String((byte[]) manifest[1], StandardCharsets.UTF_8);
        assertEquals(mpd, 200, manifest[0]);
        // a segment as the player finds it: the template's first number, under the manifest's base URLs
        java.util.regex.Matcher bases = java.util.regex.Pattern.compile("<BaseURL>([^<]*)</BaseURL>").matcher(mpd);
        java.net.URI at = playback.toURI();
        while (bases.find()) at = at.resolve(bases.group(1));
        java.util.regex.Matcher template = java.util.regex.Pattern.compile("media=\"([^\"]*)\"").matcher(mpd);
        assertTrue(mpd, template.find());
        String segmentUrl = at.resolve(template.group(1).replace("%24Number%24", "1").replace("$Number$", "1")).toString();
        Object[] segment = get(segmentUrl);
        assertEquals(segmentUrl, 200, segment[0]);
        byte[] downloaded = new byte[1000 + "/dash/v/seg-1.m4s".length()];
        java.util.Arrays.fill(downloaded, (byte) "/dash/v/seg-1.m4s".length());
        org.junit.Assert.assertArrayEquals(downloaded, (byte[]) segment[1]);
        assertEquals(new ArrayList<String>(), requested);   // all from the download, nothing from the source

        // Dart's startPlayback of it, with the engine registered (as an earlier run left it): the asset and its playback URL
        // are found, then its offline licence is read from the SDK's licence store, which holds none (the licence server is a
        // stand-in that refuses every licence): the call ends in that refusal. stopPlayback releases what it held.
        com.briridor.virtuososdk.interfaces.toolkit.BackplaneServer backplane =
                (com.briridor.virtuososdk.interfaces.toolkit.BackplaneServer) virtuoso.getServer();
        backplane.getRawSettings().setStatus(1);
        await("the registration stored", () -> backplane.getStatus() == 1);
        DartSide.Reply start = dart.call("horizon_offline", "startPlayback", java.util.Collections.singletonMap("assetId", "play-1"));
        assertEquals("", start.errorCode);
        assertTrue(dart.call("horizon_offline", "stopPlayback", java.util.Collections.singletonMap("assetId", "play-1")).done);
    }

    @Test
    public void dartsShowLastDownloadedNotificationNotifiesTheLatestDownload() throws Exception {
        authenticatedInAnEarlierRun();
        Virtuoso virtuoso = startSdk();
        VirtuosoSegmentedFile older = addAsset(virtuoso, "older-1");
        VirtuosoSegmentedFile latest = addAsset(virtuoso, "latest-1");
        assetInfo("older-1", "http://127.0.0.1:9/older-1/manifest.mpd", "{\"title\":\"Older film\"}", 86400);
        assetInfo("latest-1", "http://127.0.0.1:9/latest-1/manifest.mpd", "{\"title\":\"Latest film\"}", 86400);
        long now = System.currentTimeMillis() / 1000;
        download(latest, now - 60);
        download(older, now - 3600);
        dart.call("horizon_offline", "notificationStrings", java.util.Collections.singletonMap("ovDownloadCompleted", "Ready to watch"));

        assertTrue(dart.call("horizon_offline", "showLastDownloadedNotification", null).done);
        android.app.NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        await("the notification", () -> org.robolectric.Shadows.shadowOf(manager).getNotification(11) != null);
        android.app.Notification shown = org.robolectric.Shadows.shadowOf(manager).getNotification(11);
        assertEquals("Ready to watch", shown.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("Latest film", String.valueOf(shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
    }
}
