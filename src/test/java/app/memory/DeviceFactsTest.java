/*
 * Starts the app through DartSide and calls the device-info, SIM-info and DRM-systems channels the
 * way the Dart side would, comparing each reply with what Build, the Runtime and Robolectric's
 * telephony shadow report. Each test starts its own DartSide and the After method finishes it. The
 * DRM test expects one scheme at level L1, which the toggle lowers to L3.
 */
package app.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import com.melvato.horizonx.DartSide;
import com.melvato.horizonx.DartSide.Reply;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** horizon_device_info and horizon_sim_info, called from the Dart side of the started app. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private DartSide dart;

    @After
    public void finish() {
        // dart is still null when a test fails before DartSide.start.
        if (dart != null) dart.finish();
    }

    @Test
    public void deviceInfoAnswersEachFact() {
        dart = DartSide.start(null);
        assertEquals(Build.MODEL, dart.call("horizon_device_info", "getModel", null).value);
        assertEquals(Build.VERSION.RELEASE, dart.call("horizon_device_info", "getOsVersion", null).value);
        assertEquals("Android", dart.call("horizon_device_info", "getOsName", null).value);
        // Both arguments are compared as objects, so the reply must be a boxed Integer; a Long
        // with the same count fails.
        assertEquals(Runtime.getRuntime().availableProcessors(),
                dart.call("horizon_device_info", "getCpuCoreCount", null).value);
        // Reading the reply as a Number lets an Integer or a Long pass; only a non-negative size
        // is required.
        assertTrue(((Number) dart.call("horizon_device_info", "getRamSizeInMb", null).value).longValue() >= 0);
        assertTrue(dart.call("horizon_device_info", "getUserAgent", null).value instanceof String);
        assertTrue(dart.call("horizon_device_info", "getDeviceId", null).done);
        assertTrue(dart.call("horizon_device_info", "getBattery", null).notImplemented);
    }

    @Test
    public void simInfoReadsTheSimAndIsEmptyOffCellular() {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        // The plugin reads the SIM when each call arrives, not when the app starts, since changing
        // the country later flips hasSimCard.
        shadowOf(telephony).setSimCountryIso("be");
        shadowOf(telephony).setSimOperatorName("Operator");
        dart = DartSide.start(null);
        String channel = "com.melvato.plugins/horizon_sim_info";

        assertEquals(true, dart.call(channel, "hasSimCard", null).value);
        assertEquals("Operator", dart.call(channel, "carrierName", null).value);
        // the active network of the test device is not cellular: no country code
        assertEquals("", dart.call(channel, "getSimCountryCode", null).value);

        shadowOf(telephony).setSimCountryIso("");
        // An empty SIM country ISO counts as no SIM, even though the operator name is still set.
        assertEquals(false, dart.call(channel, "hasSimCard", null).value);
    }

    @Test
    public void drmSystemsAnswerWidevineAtL1AndTheToggleGoesDownToL3() {
        dart = DartSide.start(null);
        String channel = "com.melvato.plugins/drmSystems";

        assertEquals(Collections.singletonList("widevine"), dart.call(channel, "drmSystems", null).value);
        assertEquals("widevine", dart.call(channel, "drmType", null).value);
        assertEquals("L1", dart.call(channel, "currentSecurityLevel", null).value);
        // The toggle answers null, yet the next read gives L3, so it changes the DRM module's
        // level itself, while initialSecurityLevel keeps the L1 seen at start.
        assertNull(dart.call(channel, "toggleDrmDeviceLevel", null).value);
        assertEquals("L3", dart.call(channel, "currentSecurityLevel", null).value);
        assertEquals("L1", dart.call(channel, "initialSecurityLevel", null).value);
    }
}
