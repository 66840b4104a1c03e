/*
 * Tests for the "Popular now" widget against the app's own Koin graph and WorkManager. Before each
 * test the app is started and WidgetPreferences is fetched from the Koin root scope. Stored values
 * are read back from that instance or from a fresh WidgetPreferences over the same file. Some
 * writes land asynchronously, so those checks poll through await for up to 10 s. Scheduled work is
 * looked up by unique name, and each name must hold exactly one WorkInfo tagged with
 * CoroutineWidgetWorker's class name.
 */
package app.widget2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.melvato.horizonx.DartSide;
import com.melvato.horizonx.DartSide.Reply;
import com.melvato.horizonx.widgets.CoroutineWidgetWorker;
import com.melvato.horizonx.widgets.PopularNowWidgetProvider;
import com.melvato.horizonx.widgets.WidgetsRebootBroadcastReceiver;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import kotlin.jvm.JvmClassMappingKt;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The "Popular now" widget: its config calls from Dart (WidgetMethodCallHandler, bound in
 * di/ServiceModule), the provider's enable and disable, and the re-enqueue after a reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /** The channel that MainActivity.configureFlutterEngine puts the config handler on. */
    private static final String CONFIG_CHANNEL = "widgets";
    /**
     * The unique work names under which the schedule and the forced run are enqueued.
     */
    private static final String PERIODIC = "periodicWidgetsWorker";
    private static final String ONE_TIME = "oneTimeWidgetsWorker";

    private final Context context = RuntimeEnvironment.getApplication();
    private DartSide dart;
    private WidgetPreferences prefs;

    @Before
    public void start() {
        dart = DartSide.start(null);
        // The app's own instance, so tests see what the handler writes.
        prefs = (WidgetPreferences) get(WidgetPreferences.class);
    }

    @After
    public void finish() {
        if (dart != null) dart.finish();
    }

    private static Object get(Class<?> type) {
        // Looks up the root scope by Kotlin class, with no qualifier and no parameters.
        return GlobalContext.get().getKoin().getRootScope().get(JvmClassMappingKt.getKotlinClass(type), null, null);
    }

    private static void await(String what, BooleanSupplier done) {
        DartSide.await(what, 10_000, done);
    }

    private Reply call(String method, Object args) {
        // Returns the raw reply, so the tests check its value and its error code.
        return dart.call(CONFIG_CHANNEL, method, args);
    }

    @Test
    public void configCallsStoreWhatTheyAreGiven() {
        Map<String, Object> strings = new HashMap<>();
        strings.put("popularNowTitle", "Popular now");
        strings.put("noInternet", "No connection");
        Map<String, Object> work = new HashMap<>();
        // A long value, read back with getLong.
        work.put("background_callback", 81985529216486895L);

        // Every config call answers true.
        assertEquals(true, call("widgetsStrings", strings).value);
        assertEquals(true, call("internetCheckUrl", "http://127.0.0.1:9/check").value);
        assertEquals(true, call("widgetUserAgent", "Widget/1.0").value);
        assertEquals(true, call("registrationBackgroundWork", work).value);
        prefs.putBoolean2("isWidgetAdded", false);
        assertEquals(true, call("widgetAutoUpdateEnabled", false).value);

        // each is read back by a new instance over the same file, as the worker's process would
        WidgetPreferences stored = new WidgetPreferences(context);
        // All three values are polled because the handler's writes are launched rather than done
        // before the reply.
        await("the launched writes", () -> stored.getLong("background_callback") != 0L
                && !stored.getString("noInternet").isEmpty()
                && stored.getSharedPreferences().contains("isWidgetSelfUpdateAllowed"));
        assertEquals(81985529216486895L, stored.getLong("background_callback"));
        assertEquals("Popular now", stored.getString("popularNowTitle"));
        assertEquals("No connection", stored.getString("noInternet"));
        assertEquals("http://127.0.0.1:9/check", stored.getString("internetCheckUrlKey"));
        assertEquals("Widget/1.0", stored.getString("widgetUserAgentKey"));
        // widgetAutoUpdateEnabled(false) is stored under "isWidgetSelfUpdateAllowed".
        assertFalse(stored.getBoolean("isWidgetSelfUpdateAllowed"));
    }

    @Test
    public void emptyOrWronglyTypedValuesLeaveWhatIsStored() {
        // Stores a URL first, so the effect of the empty value below can be seen.
        call("internetCheckUrl", "http://127.0.0.1:9/check");
        // An empty string is answered true, and the earlier URL is kept.
        assertEquals(true, call("internetCheckUrl", "").value);
        // A non-string user agent is answered true, stores nothing, and the key still reads "".
        assertEquals(true, call("widgetUserAgent", 5).value);
        assertEquals(true, call("widgetsStrings", "not a map").value);
        // Dart may send no arguments at all: still answered, nothing stored
        Reply none = call("widgetsStrings", null);
        // Missing arguments give neither an error nor a missing reply.
        assertEquals(null, none.errorCode);
        assertEquals(true, none.value);
        assertEquals("http://127.0.0.1:9/check", prefs.getString("internetCheckUrlKey"));
        assertEquals("", prefs.getString("widgetUserAgentKey"));
    }

    private static List<WorkInfo> work(String name) {
        try {
            // Blocks on the future; any failure is rethrown as an AssertionError carrying its
            // cause.
            return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(name).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static WorkInfo.State state(String name) {
        List<WorkInfo> infos = work(name);
        // Exactly one WorkInfo per unique name, with the name as the failure message.
        assertEquals(name, 1, infos.size());
        assertTrue(infos.get(0).getTags().contains(CoroutineWidgetWorker.class.getName()));
        return infos.get(0).getState();
    }

    @Test
    public void enablingTheWidgetEnqueuesItsWorkAndABootEnqueuesItAgain() {
        PopularNowWidgetProvider provider = new PopularNowWidgetProvider();
        // the config handler's start-up hook, which the start ran: no widget is placed yet
        in.EngineListener startup = (in.EngineListener) get(MethodChannel.MethodCallHandler.class);
        // The start-up hook stored the key with false.
        assertTrue(prefs.contains("isWidgetAdded"));
        assertFalse(prefs.getBoolean("isWidgetAdded"));

        provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        // ACTION_APPWIDGET_ENABLED sets the flag.
        assertTrue(prefs.getBoolean("isWidgetAdded"));
        // one forced run now, which the app's WorkManager runs: with no check URL it counts as
        // offline and fails; and the schedule, whose first run is 25 minutes off
        await("the forced update", () -> state(ONE_TIME).isFinished());
        // The forced run ends FAILED, as the comment above explains.
        assertEquals(WorkInfo.State.FAILED, state(ONE_TIME));
        assertEquals(WorkInfo.State.ENQUEUED, state(PERIODIC));
        // the hook records only once
        startup.checkWidgetAddedAndInitPrefs();
        // The periodic work is left enqueued.
        assertEquals(WorkInfo.State.ENQUEUED, state(PERIODIC));

        provider.onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertFalse(prefs.getBoolean("isWidgetAdded"));
        // Disabling clears the flag and cancels the periodic work.
        assertEquals(WorkInfo.State.CANCELLED, state(PERIODIC));

        WidgetsRebootBroadcastReceiver reboot = new WidgetsRebootBroadcastReceiver();
        reboot.onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("no widget placed: nothing is scheduled", WorkInfo.State.CANCELLED, state(PERIODIC));

        // Marks a widget as placed, so a boot must schedule again.
        prefs.putBoolean2("isWidgetAdded", true);
        reboot.onReceive(context, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        // ACTION_LOCKED_BOOT_COMPLETED schedules nothing, even with a widget placed.
        assertEquals(WorkInfo.State.CANCELLED, state(PERIODIC));
        reboot.onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // ACTION_BOOT_COMPLETED with the flag set enqueues the periodic work again.
        assertEquals(WorkInfo.State.ENQUEUED, state(PERIODIC));
    }
}
