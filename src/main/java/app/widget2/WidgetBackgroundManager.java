/*
 * Runs a Dart callback in a headless Flutter engine for home-screen widgets and lets other threads
 * wait until that Dart side reports ready. The initialize method creates or reuses the engine,
 * starts the callback whose handle is stored in the widget preferences, and opens the
 * widgetsBackground channel. Ready is marked when the Dart side calls
 * widgetsBackgroundServiceInitialized, or when the engine already runs Dart; this releases the
 * latch that awaitInitialization waits on. All state is static and shared through INSTANCE.
 */
package app.widget2;

import android.content.Context;
import android.content.res.AssetManager;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterCallbackInformation;
import io.flutter.view.FlutterMain;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class WidgetBackgroundManager implements MethodChannel.MethodCallHandler, org.koin.core.KoinComponent {

    public static final WidgetBackgroundManager INSTANCE = new WidgetBackgroundManager();

    /**
     * Set only by initialize; reading it through getBackgroundEngine before then throws.
     */
    public static FlutterEngine backgroundFlutterEngine;

    public static final Lazy preferences;

    static {
        // the Koin scope is resolved eagerly, the preferences lazily
        final org.koin.core.scope.Scope scope = INSTANCE.getKoin().getRootScope();
        preferences = LazyKt.lazy(new Function0<WidgetPreferences>() {
            @Override
            public final WidgetPreferences invoke() {
                org.koin.core.qualifier.Qualifier qualifier = (org.koin.core.qualifier.Qualifier) null;
                Function0 parameters = (Function0) null;
                return (WidgetPreferences) scope.get(Reflection.getOrCreateKotlinClass(WidgetPreferences.class), qualifier, parameters);
            }
        });
    }

    public static MethodChannel widgetsChannel;
    /**
     * Opened once per cycle; reset swaps in a fresh latch so later waits block again.
     */
    public static CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * True once the Dart side is ready; initialize rebuilds the engine and channel while it is
     * false.
     */
    public static final AtomicBoolean serviceInitialized = new AtomicBoolean(false);

    public final FlutterEngine getBackgroundEngine() {
        FlutterEngine flutterEngine = backgroundFlutterEngine;
        if (flutterEngine == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backgroundFlutterEngine");
        }
        return flutterEngine;
    }

    public final WidgetPreferences getPreferences() {
        return (WidgetPreferences) preferences.getValue();
    }

    public final void markReady() {
        serviceInitialized.set(true);
        releaseLatch();
    }

    public final void releaseLatch() {
        // Counts down at most once, so repeated ready signals leave it at zero.
        if (initLatch.getCount() > 0) {
            initLatch.countDown();
        }
    }

    public final void runBackgroundCallback(Context context) {
        long callbackHandle = getPreferences().getLong("background_callback");
        // A missing handle reads as 0 from the preferences, so nothing runs until one is stored.
        if (callbackHandle == 0L) {
            return;
        }
        FlutterCallbackInformation flutterCallback = FlutterCallbackInformation.lookupCallbackInformation(callbackHandle);
        if (flutterCallback == null) {
             return;
        }
        AssetManager assetManager =  context.getAssets();
        String appBundlePath = FlutterMain.findAppBundlePath(context);
        Intrinsics.checkNotNull(appBundlePath);
        DartExecutor.DartCallback dartCallback = new DartExecutor.DartCallback(assetManager, appBundlePath, flutterCallback);
        // When the engine already runs Dart, the callback is not started twice; ready is marked at
        // once instead.
        if (getBackgroundEngine().getDartExecutor().isExecutingDart()) {
            markReady();
        } else {
            getBackgroundEngine().getDartExecutor().executeDartCallback(dartCallback);
        }
    }

    @Override
    public org.koin.core.Koin getKoin() {
        return org.koin.core.KoinComponent.DefaultImpls.getKoin(this);
    }

    public final void initialize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A ready engine is kept; otherwise any old engine is destroyed before a new one replaces
        // it.
        if (backgroundFlutterEngine == null || !(serviceInitialized.get())) {
            if (backgroundFlutterEngine != null) {
                backgroundFlutterEngine.destroy();
            }
            backgroundFlutterEngine = new FlutterEngine(context);
        }
        runBackgroundCallback(context);
        if (widgetsChannel == null || !(serviceInitialized.get())) {
            widgetsChannel = new MethodChannel(getBackgroundEngine().getDartExecutor().getBinaryMessenger(), "widgetsBackground");
            widgetsChannel.setMethodCallHandler(this);
        }
    }

    public final void reset() {
        serviceInitialized.set(false);
        releaseLatch();
        // Waiters on the old latch are released first, then a new closed latch makes the next
        // awaitInitialization block again.
        initLatch = new CountDownLatch(1);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result resultCallback) {
        Intrinsics.checkNotNullParameter(methodCall, "call");
        Intrinsics.checkNotNullParameter(resultCallback, "result");
        // Only this one method is handled; any other name is answered as not implemented.
        if (Intrinsics.areEqual(methodCall.method, "widgetsBackgroundServiceInitialized")) {
            markReady();
            resultCallback.success(null);
        } else {
            resultCallback.notImplemented();
        }
    }

    public final void awaitInitialization() {
        try {
            if (!serviceInitialized.get()) {
                // Waits at most one minute and ignores whether it timed out, so callers cannot
                // rely on readiness afterwards.
                initLatch.await(1L, TimeUnit.MINUTES);
            }
        } catch (Throwable throwable) {
            // An interruption or any other throwable is rethrown unchanged without a throws
            // clause.
            throw sneakyThrow(throwable);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
