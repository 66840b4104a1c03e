package horizon.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import com.melvato.horizonx.DartSide;
import com.melvato.horizonx.DartSide.Reply;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import android.view.Display;

/** horizon_display_mode, called from the Dart side through the engine's messenger. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DisplayModePluginTest {

    private static Reply call(FlutterEngine engine, String method, Object args) {
        return DartSide.callOn(engine, "horizon_display_mode", method, args);
    }

    @Test
    public void modesAreReadAndThePreferredOneIsSet() {
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                ShadowDisplayManager.ModeBuilder.modeBuilder(1).setWidth(1920).setHeight(1080).setRefreshRate(60f).build(),
                ShadowDisplayManager.ModeBuilder.modeBuilder(2).setWidth(1920).setHeight(1080).setRefreshRate(50f).build());
        FlutterActivity activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        engine.getPlugins().add(new DisplayModePlugin());

        Reply supported = call(engine, "getSupportedModes", null);
        assertEquals(null, supported.errorCode);
        List<?> modes = (List<?>) supported.value;
        assertEquals(2, modes.size());
        assertTrue(call(engine, "getActiveMode", null).value instanceof Map);

        Map<String, Object> args = new HashMap<>();
        args.put("id", 1);
        assertEquals(null, call(engine, "setPreferredMode", args).errorCode);
        assertEquals(modes.get(0), call(engine, "getPreferredMode", null).value);
        assertTrue(call(engine, "unknown", null).notImplemented);

        // high refresh rate on: the 50 Hz mode of the same size is preferred
        Map<String, Object> on = new HashMap<>();
        on.put("enabled", true);
        call(engine, "onOptionSelected", on);
        assertEquals(2, activity.getWindow().getAttributes().preferredDisplayModeId);
    }

    @Test
    public void everyCallNeedsAnActivity() {
        FlutterEngine engine = new FlutterEngine(org.robolectric.RuntimeEnvironment.getApplication(), null, false);
        engine.getPlugins().add(new DisplayModePlugin());
        assertTrue(call(engine, "getSupportedModes", null).errorCode.equals("noActivity"));
    }
}
