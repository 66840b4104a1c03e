package app.viper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import app.viper.engine.ViperEngine;
import com.melvato.horizonx.DartSide;
import com.melvato.horizonx.DartSide.Reply;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** horizon_viper: the viper web client in the AndroidViperView platform view, and its cache and error streams. */
@RunWith(RobolectricTestRunner.class)
public class ViperPluginTest {

    private static final String CACHE = "horizon_viper/cache";
    private static final String ERROR = "horizon_viper/error";
    private DartSide dart;

    @Before
    public void start() {
        dart = DartSide.start(null);
        dart.listen(CACHE, null);
        dart.listen(ERROR, null);
    }

    @After
    public void finish() {
        if (dart != null) dart.finish();
    }

    private Reply call(String method, Object args) {
        return dart.call("horizon_viper", method, args);
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private WebView createView(int id) {
        return (WebView) dart.engine.getPlatformViewsController().createView(dart.activity, "AndroidViperView", id, null).getView();
    }

    @Test
    public void viperRunsInThePlatformViewAndReportsCacheAndErrors() throws Exception {
        WebView view = createView(1);
        ShadowWebView web = shadowOf(view);
        assertSame(view, createView(2)); // every view shows the one viper client

        assertTrue(call("setConfiguration", map("serviceUrl", "http://127.0.0.1:9/viper", "apiKey", "key-1",
                "tenant", "be", "secret", "s3", "origin", "https://app.example")).done);
        assertTrue(call("setToken", "token-0").done);
        assertNull(web.getLastEvaluatedJavascript()); // not running: kept for the start

        assertTrue(call("start", map("token", "token-1", "cache", "c0")).done);
        assertEquals("c0", Uri.parse(web.getLastLoadedUrl()).getQueryParameter("cache"));
        assertTrue(web.getLastLoadedUrl().startsWith("http://127.0.0.1:9/viper?"));
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        assertEquals("Bearer token-1", headers.get("Authorization"));
        assertEquals("key-1", headers.get("X-Api-Key"));
        assertEquals("be", headers.get("X-Tenant"));
        assertEquals("s3", headers.get("X-Api-Secret"));
        assertEquals("https://app.example", headers.get("Origin"));

        // the page reports through its bridge; load errors of the page come as their codes
        Object bridge = web.getJavascriptInterface("ViperBridge");
        Method onCache = bridge.getClass().getMethod("onCache", String.class);
        onCache.invoke(bridge, "c1");
        bridge.getClass().getMethod("onError", int.class).invoke(bridge, 42);
        web.getWebViewClient().onReceivedError(view, request(true), error(WebViewClient.ERROR_HOST_LOOKUP));
        web.getWebViewClient().onReceivedError(view, request(false), error(WebViewClient.ERROR_TIMEOUT));
        assertEquals(Collections.singletonList("c1"), dart.events(CACHE));
        assertEquals(List.of(42, WebViewClient.ERROR_HOST_LOOKUP), dart.events(ERROR));

        // a running client gets a new token at once, quoted
        assertTrue(call("setToken", "it's").done);
        assertEquals("window.viper && window.viper.setToken('it\\'s');", web.getLastEvaluatedJavascript());

        assertTrue(call("stop", null).done);
        assertEquals("about:blank", web.getLastLoadedUrl());
        call("setToken", "token-3");
        assertEquals("window.viper && window.viper.setToken('it\\'s');", web.getLastEvaluatedJavascript());

        // no listener: events are dropped
        dart.cancel(CACHE);
        onCache.invoke(bridge, "c2");
        assertEquals(1, dart.events(CACHE).size());
    }

    @Test
    public void startWithoutConfigurationOrWithBadArgumentsIsAnswered() {
        WebView view = createView(1);
        assertTrue(call("start", map("token", "t", "cache", "c")).done);
        assertEquals(List.of(ViperEngine.ERROR_NOT_CONFIGURED), dart.events(ERROR));
        assertNull(shadowOf(view).getLastLoadedUrl());

        Reply noMap = call("start", "t");
        assertTrue("start without a map is left unanswered", noMap.done);
        assertEquals("invalidArguments", noMap.errorCode);
        Reply badConfiguration = call("setConfiguration", "http://127.0.0.1:9/viper");
        assertTrue("setConfiguration without a map is left unanswered", badConfiguration.done);
        assertEquals("invalidArguments", badConfiguration.errorCode);
        assertTrue(call("setBrightness", null).notImplemented);
    }

    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("http://127.0.0.1:9/viper"); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    private static WebResourceError error(int code) {
        return new WebResourceError() {
            @Override public int getErrorCode() { return code; }
            @Override public CharSequence getDescription() { return "failed"; }
        };
    }
}
