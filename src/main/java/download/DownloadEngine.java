package download;

import android.content.Context;

import app.download3.DownloadManager;
import app.download3.DownloadManagerProvider;

/**
 * Starts the download engine once per process, from Application.onCreate: the SDK's download
 * manager singleton is created with the application context and started.
 */
public final class DownloadEngine {

    private static volatile DownloadManager manager;

    private DownloadEngine() {
    }

    public static synchronized void initialize(Context context) {
        if (manager != null) {
            return;
        }
        DownloadManager created = DownloadManagerProvider.getDownloadManager(context.getApplicationContext());
        created.start();
        manager = created;
    }

    public static boolean isInitialized() {
        return manager != null;
    }
}
