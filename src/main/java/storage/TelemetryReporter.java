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

    /** Hears that the storage state (Environment's media state string) changed. */
    public interface Listener {
        void onExternalStorageStateChange(String diskStatus);
    }

    public final java.util.concurrent.CopyOnWriteArrayList<Listener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    public volatile String lastState = null;

    public void addListener(Listener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Reads the storage state again and tells the listeners when it differs from the state last
     * seen (the first call only records it).
     */
    public void processPending() {
        refresh();
        String state = !mounted ? Environment.MEDIA_UNMOUNTED : (writable ? Environment.MEDIA_MOUNTED : Environment.MEDIA_MOUNTED_READ_ONLY);
        String previous = lastState;
        lastState = state;
        if (previous != null && !previous.equals(state)) {
            for (Listener listener : listeners) {
                listener.onExternalStorageStateChange(state);
            }
        }
    }
}
