package download;

import android.content.Context;
import android.os.Looper;

import com.briridor.virtuososdk.utility.CommonUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import app.download3.DownloadManager;
import download.service.StartupListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs the SDK's start-up callbacks once its settings store (the key/value registry) has loaded,
 * at once when it already has. Each callback runs once: the store also calls its listeners after
 * every registry write, so the callback takes itself off the store when it first runs. Tasks run
 * off the main thread.
 */
public final class StartupManager {

    private StartupManager() {
    }

    /** Calls the listener's startupComplete() once the settings registry has loaded. */
    public static void start(Context context, final StartupListener listener) {
        runWhenReady(context, new Runnable() {
            @Override
            public void run() {
                listener.startupComplete();
            }
        });
    }

    /** Runs the task once the settings registry has loaded. */
    public static void runWhenReady(Context context, final Runnable task) {
        final DownloadManager store = DownloadManager.forContext(context.getApplicationContext());
        final AtomicBoolean done = new AtomicBoolean(false);
        Function0<Unit> callback = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (done.compareAndSet(false, true)) {
                    store.setOnReady(this);
                    // Called at once on the caller's thread when the store has loaded: the main
                    // thread hands the task to the SDK's handler thread, where registry reads work.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        CommonUtil.postOnHandler(task);
                    } else {
                        task.run();
                    }
                }
                return Unit.INSTANCE;
            }
        };
        store.setOnComplete(callback);
    }
}
