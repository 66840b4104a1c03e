/*
 * Assigns dependencies to a worker one field at a time. Each static setter writes its argument
 * straight into one field of the given worker instance, with no checks. Calls can therefore come
 * in any order, and a null argument is stored as null.
 */
package app.work;

import android.content.Context;

import com.briridor.virtuososdk.internal.impl.workmanager.VirtuosoBaseWorker;

import fs.AssetStore;
import fs.DownloadMonitor;
import fs.KeyValueStore;
import fs.PowerMonitor;
import fs.AssetRemover;

import app.manifest.MpdManifestSink;

import download.service.Monitor;

public final class WorkerInjector {

    public static void setContext(VirtuosoBaseWorker instance, Context context) {
        instance.appContext = context;
    }

    public static void setStore(VirtuosoBaseWorker instance, AssetStore queueStore) {
        instance.queueStore = queueStore;
    }

    /**
     * Stores the string in the worker's tag field.
     */
    public static void setAssetId(VirtuosoBaseWorker instance, String tag) {
        instance.tag = tag;
    }

    /**
     * Stores the PowerMonitor in the worker's fileStore field; setter names here do not always
     * match the field they set.
     */
    public static void setSettings(VirtuosoBaseWorker instance, PowerMonitor fileStore) {
        instance.fileStore = fileStore;
    }

    public static void setNetwork(VirtuosoBaseWorker instance, Monitor clock) {
        instance.clock = clock;
    }

    public static void setRepository(VirtuosoBaseWorker instance, AssetRemover assetStore) {
        instance.assetStore = assetStore;
    }

    public static void setTaskRunner(VirtuosoBaseWorker instance, MpdManifestSink dataStore) {
        instance.dataStore = dataStore;
    }

    /**
     * Stores the KeyValueStore in the worker's settings field.
     */
    public static void setFactory(VirtuosoBaseWorker instance, KeyValueStore settings) {
        instance.settings = settings;
    }

    public static void setFileManager(VirtuosoBaseWorker instance, DownloadMonitor downloadStore) {
        instance.downloadStore = downloadStore;
    }
}
