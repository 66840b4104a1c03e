package horizon.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvato.horizonx.DartSide;
import com.melvato.horizonx.DartSide.Reply;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** horizon_display_mode, called from the Dart side of the started app. */
@RunWith(RobolectricTestRunner.class)
public class DisplayModePluginTest {

    private DartSide dart;

    @After
    public void finish() {
        if (dart != null) dart.finish();
    }

    private Reply call(String method, Object args) {
        return dart.call("horizon_display_mode", method, args);
    }

    @Test
    public void modesAreReadAndThePreferredOneIsSet() {
        dart = DartSide.start(null); // the device's display offers 1920x1080 at 50 Hz (mode 1) and 60 Hz (mode 2)

        Reply supported = call("getSupportedModes", null);
        assertEquals(null, supported.errorCode);
        List<?> modes = (List<?>) supported.value;
        assertEquals(2, modes.size());
        assertEquals(modes.get(1), call("getActiveMode", null).value); // the 60 Hz mode

        Map<String, Object> args = new HashMap<>();
        args.put("id", 2);
        assertEquals(null, call("setPreferredMode", args).errorCode);
        assertEquals(modes.get(1), call("getPreferredMode", null).value);
        assertTrue(call("unknown", null).notImplemented);

        // high refresh rate on: the 50 Hz mode of the same size is preferred
        Map<String, Object> on = new HashMap<>();
        on.put("enabled", true);
        call("onOptionSelected", on);
        assertEquals(1, dart.activity.getWindow().getAttributes().preferredDisplayModeId);
        // off again: the mode that was active before is preferred
        on.put("enabled", false);
        call("onOptionSelected", on);
        assertEquals(modes.get(1), call("getPreferredMode", null).value);
    }

    @Test
    public void everyCallNeedsAnActivity() {
        dart = DartSide.start(null);
        dart.engine.detachFromActivity(); // as the embedding does when the activity goes
        assertTrue(call("getSupportedModes", null).errorCode.equals("noActivity"));
    }
}
