/*
 * Tests for the horizon_viper channel and its "AndroidViperView" platform view. Before each test
 * the app is started and both the cache and the error streams are listened to, so events from the
 * first call are kept. Views come from the engine's platform views controller. Configuration is
 * checked on the TelviTroView that sits as the first child of the returned FrameLayout. Errors
 * arrive on the error stream as ErrorID ordinals or as ViperEngine.ERROR_NOT_CONFIGURED, while the
 * method replies themselves stay successful.
 */
package app.viper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import app.viper.engine.ViperEngine;
import com.nexguard.telvitro.ErrorID;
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
import telvitro.TelviTroView;

/** horizon_viper: the viper client page (telvitro.TelviTroView) in the AndroidViperView platform view, and its cache and error streams. */
@RunWith(RobolectricTestRunner.class)
public class ViperPluginTest {

    private static final String CACHE = "horizon_viper/cache";
    private static final String ERROR = "horizon_viper/error";
    private DartSide dart;

    @Before
    public void start() {
        dart = DartSide.start(null);
        // Listening before any call keeps events that calls emit at once.
        dart.listen(CACHE, null);
        dart.listen(ERROR, null);
    }

    @After
    public void finish() {
        if (dart != null) dart.finish();
    }

    private Reply call(String method, Object args) {
        // Returns the raw Reply, so tests can check errorCode and notImplemented themselves.
        return dart.call("horizon_viper", method, args);
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new HashMap<>();
        // Takes the arguments as key/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private FrameLayout createView(int id) {
        // Passes no creation arguments; the view is cast to the FrameLayout that holds the client.
        return (FrameLayout) dart.engine.getPlatformViewsController().createView(dart.activity, "AndroidViperView", id, null).getView();
    }

    @Test
    public void viperRunsTheClientPageInThePlatformViewAndReportsCacheAndErrors() throws Exception {
        FrameLayout view = createView(1);
        // Both ids return the same FrameLayout.
        assertSame(view, createView(2)); // every view shows the one viper client

        assertTrue(call("setConfiguration", map("serviceUrl", "http://127.0.0.1:9/viper", "apiKey", "key-1",
                "tenant", "be", "secret", "s3", "origin", "https://app.example")).done);
        TelviTroView client = (TelviTroView) view.getChildAt(0);
        assertEquals("http://127.0.0.1:9/viper", client.getURL());
        assertEquals("key-1", client.getApiKey());
        assertEquals("be", client.getTenant());
        // The origin becomes the base URL of the page the client loads.
        assertEquals("https://app.example", shadowOf(client).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(call("setToken", "token-0").done);
        assertEquals("token-0", client.getToken());

        // the client takes the session's token and cache; starting needs the watermark validation, which is the
        // vendor's: the client refuses with TlValidationError
        assertTrue(call("start", map("token", "token-1", "cache", "c0")).done);
        assertEquals("token-1", client.getToken());
        // start is answered, yet the refusal comes only through the error stream.
        assertEquals(List.of(ErrorID.TlValidationError.ordinal()), dart.events(ERROR));

        // the page reports through its bridge: cache data to keep, and errors by their ids
        Object bridge = shadowOf(client).getJavascriptInterface("player_interface");
        Method setCacheData = bridge.getClass().getMethod("setCacheData", String.class);
        setCacheData.invoke(bridge, "c1");
        bridge.getClass().getMethod("error", int.class, String.class).invoke(bridge, ErrorID.InvalidToken.ordinal(), "expired");
        assertEquals(Collections.singletonList("c1"), dart.events(CACHE));
        assertEquals(List.of(ErrorID.TlValidationError.ordinal(), ErrorID.InvalidToken.ordinal()), dart.events(ERROR));
        assertTrue(call("stop", null).done);

        // no listener: events are dropped
        dart.cancel(CACHE);
        setCacheData.invoke(bridge, "c2");
        // Only "c1" was recorded; "c2" was sent after the cancel.
        assertEquals(1, dart.events(CACHE).size());
    }

    @Test
    public void startWithoutConfigurationOrWithBadArgumentsIsAnswered() {
        createView(1);
        // start before any setConfiguration is still answered; the missing configuration shows up
        // only on the error stream.
        assertTrue(call("start", map("token", "t", "cache", "c")).done);
        assertEquals(List.of(ViperEngine.ERROR_NOT_CONFIGURED), dart.events(ERROR));

        Reply noMap = call("start", "t");
        assertTrue("start without a map is left unanswered", noMap.done);
        // Arguments that are not a map are refused with the code "invalidArguments".
        assertEquals("invalidArguments", noMap.errorCode);
        Reply badConfiguration = call("setConfiguration", "http://127.0.0.1:9/viper");
        assertTrue("setConfiguration without a map is left unanswered", badConfiguration.done);
        assertEquals("invalidArguments", badConfiguration.errorCode);
        // An ftp URL is answered, but InvalidURL is added to the error stream.
        assertTrue(call("setConfiguration", map("serviceUrl", "ftp://127.0.0.1/viper", "secret", "s3")).done);
        assertEquals(List.of(ViperEngine.ERROR_NOT_CONFIGURED, ErrorID.InvalidURL.ordinal()), dart.events(ERROR));
        // Any method the handler does not know is answered as not implemented.
        assertTrue(call("setBrightness", null).notImplemented);
    }
}
