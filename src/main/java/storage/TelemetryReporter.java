package storage;

import android.os.Environment;

import java.io.File;

/**
 * The state of the storage that downloads go to: mounted and writable. By default it is the
 * shared external storage; after setPath, the given folder (or its nearest existing parent).
 * refresh() reads the state again.
 */
public final class TelemetryReporter {

    public static final TelemetryReporter instance = new TelemetryReporter();

    public volatile String path = null;
    public volatile boolean mounted = false;
    public volatile boolean writable = false;

    public void setPath(String path) {
        this.path = path;
    }

    public synchronized void refresh() {
        String current = path;
        if (current == null || current.isEmpty()) {
            String state = Environment.getExternalStorageState();
            mounted = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
            writable = Environment.MEDIA_MOUNTED.equals(state);
            return;
        }
        File folder = new File(current);
        while (folder != null && !folder.exists()) {
            folder = folder.getParentFile();
        }
        mounted = folder != null && folder.isDirectory();
        writable = mounted && folder.canWrite();
    }

    public boolean isMounted() {
        return mounted;
    }

    public boolean isWritable() {
        return writable;
    }
}
