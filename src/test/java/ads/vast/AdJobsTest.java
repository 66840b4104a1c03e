package ads.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import ads.store.AdVideoContract;
import com.briridor.virtuososdk.service.VirtuosoService;
import app.offline2.VirtuosoHolder;
import com.briridor.virtuososdk.client.ads.IServerDAICuePoint;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoFile;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.melvato.horizonx.DartSide;
import com.sun.net.httpserver.HttpServer;
import dai.cue.CueManager;
import dai.cue.DaiPackage;
import download.service.DownloadAsset;
import fs.ConnectivityMonitor;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The download SDK's ad jobs: a VAST inline ad fetched and stored, DAI cue points, ad impressions; a JDK
 * server on 127.0.0.1 stands in for the ad server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    private DartSide dart;
    private HttpServer server;
    private String base;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private String vast() {
        return "<?xml version=\"1.0\"?><VAST version=\"3.0\"><Ad id=\"ad1\"><InLine><AdSystem>Local</AdSystem>"
                + "<AdTitle>Spot</AdTitle><Impression id=\"i1\"><![CDATA[" + base + "/imp?a=1]]></Impression>"
                + "<Creatives><Creative id=\"c1\"><Linear><Duration>00:00:15</Duration><TrackingEvents>"
                + "<Tracking event=\"start\">" + base + "/track/start</Tracking></TrackingEvents><MediaFiles>"
                + "<MediaFile id=\"m1\" delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">" + base + "/small.mp4</MediaFile>"
                + "<MediaFile id=\"m2\" delivery=\"progressive\" type=\"video/mp4\" width=\"1280\" height=\"720\">" + base + "/big.mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().toString();
            requests.add(path);
            String body = path.startsWith("/vast") ? vast()
                    : path.startsWith("/cues") ? "{\"breakId\":\"b\",\"sourceId\":\"" + base + "/master.m3u8\",\"duration\":\"1h0m0s\","
                            + "\"breaks\":[{\"breakId\":\"pre\",\"startTime\":0,\"duration\":30,\"ads\":[{\"adId\":\"x\",\"duration\":15},{\"adId\":\"y\",\"duration\":15}]},"
                            + "{\"breakId\":\"mid\",\"startTime\":600,\"duration\":20,\"ads\":[{\"adId\":\"z\",\"duration\":20}]}]}"
                    : path.endsWith(".mp4") ? "media" : path.startsWith("/imp") ? "" : null;
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Ad support is a setting of the SDK, read from the application's meta-data.
        Application app = RuntimeEnvironment.getApplication();
        DartSide.metaData().putBoolean("com.briridor.virtuososdk.adsupport.enabled", true);
        CommonUtil.sdkSettings = null;
        dart = DartSide.start(null);
        VirtuosoHolder holder = GlobalContext.get().getKoin().get(
                kotlin.jvm.JvmClassMappingKt.getKotlinClass(VirtuosoHolder.class), null, null);
        holder.requireVirtuoso().stop(); // the SDK's resume, as EngineStarter calls it
        dart.idle();
    }

    @After
    public void finish() {
        if (dart != null) dart.finish();
        server.stop(0);
        // the end of the process: the SDK's process-wide components go with it, the next test's app makes its own
        CommonUtil.sdkSettings = null;
        CommonUtil.serviceHelper = null;
        CommonUtil.component = null;
        CommonUtil.appContext = null;
        app.storage2.CacheDatabase.instance = null;
        app.storage2.CacheDatabase.setDatabase(null);
    }

    private static DownloadAsset asset(int id, int state) {
        VirtuosoFile f = new VirtuosoFile("http://127.0.0.1/content", "asset" + id);
        f.setId(id);
        f.setStatus(state);
        return f;
    }

    /**
     * VAST (ads/vast): the inline ad of the document the ad server serves is parsed and stored, its largest media file
     * queued for download; the service whose downloader fetches it starts only for an authenticated engine (the app's
     * service starter), which the licence check refuses here, so the media stays queued and the ad package empty.
     */
    @Test
    public void inlineVastAdIsStoredAndItsMediaQueuedBehindTheEngineStart() throws Exception {
        DownloadAsset asset = asset(7, 2);
        Object[] outcome = new Object[2];
        new AdFetcher(false).fetchSync(new URL(base + "/vast.xml"), asset, new AdFetcher.FetchObserver() {
            @Override public void onError(int errorType, String message, DownloadAsset a) { outcome[0] = errorType + " " + message; }
            @Override public void onSuccess(URL url, DownloadAsset a, List<Object> results) { outcome[1] = results; }
        });
        List<?> ads = (List<?>) outcome[1];
        assertNotNull(String.valueOf(outcome[0]), ads);
        InlineAd ad = (InlineAd) ads.get(0);
        assertEquals("ad1", ad.getAdId());
        assertEquals(base + "/imp?a=1", ad.getImpressions().get(0).getUrl());
        Application app = RuntimeEnvironment.getApplication();
        try (Cursor media = app.getContentResolver().query(AdVideoContract.AdVideo.getNextContentUri(CommonUtil.getClientPackage(app)),
                AdVideoContract.COLUMNS, null, null, null)) {
            assertTrue(media.moveToFirst());
            assertEquals(base + "/big.mp4", media.getString(media.getColumnIndex("assetUrl")));
        }
        dart.idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertFalse(started.toString(), VirtuosoService.class.getName().equals(started.getComponent().getClassName()));
        }
        assertFalse(requests.toString(), requests.contains("/big.mp4"));
        ConnectivityMonitor repository = CommonUtil.getServiceHelperStatic().getConnectivityMonitor();
        assertFalse(repository.getVideoAdPackage(asset).getContent().contains("<Ad "));
    }

    /**
     * DAI (dai/cue): the server-side ad document, read by CueManager as the HLS parser hands it over, becomes a package
     * stored with the asset's ads; read back through the SDK's ad repository, back-to-back ads make one cue point.
     */
    @Test
    public void daiCueDocumentBecomesStoredCuePoints() throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(base + "/cues.json").openConnection();
        DaiPackage pkg = new CueManager().parseManifest(okio.Okio.buffer(okio.Okio.source(c.getInputStream())), base + "/cues.json");
        assertEquals(base + "/master.m3u8", pkg.getSourceId());
        pkg.setCueSetId(9);
        pkg.refresh();
        ConnectivityMonitor repository = CommonUtil.getServiceHelperStatic().getConnectivityMonitor();
        DaiPackage stored = (DaiPackage) repository.getServerDAIPackage(asset(9, 1));
        assertEquals(3, stored.getAds().size());
        assertEquals(base + "/cues.json", stored.getContentId());
        List<IServerDAICuePoint> points = stored.getCuePoints();
        assertEquals(2, points.size());
        assertEquals(0, points.get(0).getStartTime());
        assertEquals(30000, points.get(0).getDuration());
        assertEquals(600000, points.get(1).getStartTime());
        assertEquals(20000, points.get(1).getDuration());
    }

    /**
     * Impressions (app/ads AdImpressionSender): the player's impression call, which the SDK's proxy hands to the ad
     * repository, is sent to the impression URL of the stored ad, and the delivered impression is not kept.
     */
    @Test
    public void impressionIsSentToTheAdServer() throws Exception {
        List<Object>[] ads = new List[1];
        new AdFetcher(false).fetchSync(new URL(base + "/vast.xml"), asset(7, 2), new AdFetcher.FetchObserver() {
            @Override public void onError(int errorType, String message, DownloadAsset a) { }
            @Override public void onSuccess(URL url, DownloadAsset a, List<Object> results) { ads[0] = results; }
        });
        int impressionId = ((InlineAd) ads[0].get(0)).getImpressions().get(0).getId();
        // what the SDK's proxy does with the player's GET /ads/impression/<id> (ProxyRequestHandler.handleAdDispatch)
        CommonUtil.getServiceHelperStatic().getConnectivityMonitor().scheduleAdRequest(1, impressionId);
        DartSide.await("the impression request", 10_000, () -> requests.contains("/imp?a=1"));
        assertTrue(requests.toString(), requests.contains("/imp?a=1"));
        Thread.sleep(200);
        assertTrue(app.ads.AdImpression.loadAll().isEmpty());
    }
}
