package app.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import com.melvato.horizonx.DartSide;
import com.melvato.horizonx.DartSide.Reply;
import io.flutter.embedding.engine.FlutterEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * horizon_device_info and horizon_sim_info, on an engine whose plugins the app's
 * GeneratedPluginRegistrant registers (the app's own Application is not in the build yet).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceFactsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceInfoAnswersEachFact() {
        FlutterEngine engine = new FlutterEngine(context);
        assertEquals(Build.MODEL, DartSide.callOn(engine, "horizon_device_info", "getModel", null).value);
        assertEquals(Build.VERSION.RELEASE, DartSide.callOn(engine, "horizon_device_info", "getOsVersion", null).value);
        assertEquals("Android", DartSide.callOn(engine, "horizon_device_info", "getOsName", null).value);
        assertEquals(Runtime.getRuntime().availableProcessors(),
                DartSide.callOn(engine, "horizon_device_info", "getCpuCoreCount", null).value);
        assertTrue(((Number) DartSide.callOn(engine, "horizon_device_info", "getRamSizeInMb", null).value).longValue() >= 0);
        assertTrue(DartSide.callOn(engine, "horizon_device_info", "getUserAgent", null).value instanceof String);
        assertTrue(DartSide.callOn(engine, "horizon_device_info", "getDeviceId", null).done);
        assertTrue(DartSide.callOn(engine, "horizon_device_info", "getBattery", null).notImplemented);
    }

    @Test
    public void simInfoReadsTheSimAndIsEmptyOffCellular() {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimCountryIso("be");
        shadowOf(telephony).setSimOperatorName("Operator");
        FlutterEngine engine = new FlutterEngine(context);
        String channel = "com.melvato.plugins/horizon_sim_info";

        assertEquals(true, DartSide.callOn(engine, channel, "hasSimCard", null).value);
        assertEquals("Operator", DartSide.callOn(engine, channel, "carrierName", null).value);
        // the active network of the test device is not cellular: no country code
        assertEquals("", DartSide.callOn(engine, channel, "getSimCountryCode", null).value);

        shadowOf(telephony).setSimCountryIso("");
        assertEquals(false, DartSide.callOn(engine, channel, "hasSimCard", null).value);
    }
}
