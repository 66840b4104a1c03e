package fs;

import android.content.Context;

/**
 * The SDK's key/value registry (the registry table of the settings database), implemented by
 * RegistryInstanceImpl: values by name, the load state and its observers, and the download
 * destination paths that are derived from the stored values and the download settings.
 */
public interface KeyValueStore {

    /** The stored value of the name, or null. */
    String getRegistryValue(String name);

    /** Stores the value under the name; a null value removes it. */
    void setRegistryValue(String name, String value);

    /** Whether the registry has been read from storage. */
    boolean isLoaded();

    /** Adds an observer that hears when the registry has loaded (at once when it already has). */
    void addObserver(Observer observer);

    void removeObserver(Observer observer);

    /** The folder that downloads are stored under. */
    String getBaseDestPath(Context context, DownloadMonitor settings);

    /** The folder that ad media is stored under. */
    String getAdDestPath(Context context, DownloadMonitor settings);

    /** Hears that the registry has loaded. */
    interface Observer {
        void registryLoaded();
    }
}
