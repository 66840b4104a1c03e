package engine;

import android.os.Bundle;

import com.briridor.virtuososdk.client.IAsset;

import java.util.Map;

import connectivity.NetworkMonitor;

/**
 * The download engine that the download service runs: it takes the queued assets from the item
 * provider and downloads them, reacting to power, network, settings and queue changes.
 * Implemented by download.DownloadEngine.
 */
public interface Downloader {

    /** Run status: downloading. */
    int STATUS_DOWNLOADING = 0;
    /** Run status: running, nothing to download now. */
    int STATUS_IDLE = 1;
    /** Run status: stopped (paused, not started, or told not to go on). */
    int STATUS_STOPPED = 2;
    /** Run status: blocked (no network, network rules, battery, cellular quota); retried on the timer. */
    int STATUS_BLOCKED = 4;

    /** A download speed measure, in bytes per second. */
    interface Tally {
        double value();
    }

    /** The run status (STATUS_...). */
    int getStatus();

    /** The engine state reported to clients (engine.EngineStatus codes: 0 downloading, 1 idle,
     * 2 paused, 4 blocked, 5 error). */
    int getState();

    /** Prepares the engine once the registry has loaded (restores the stored pause state). */
    void initialize();

    /** Starts (or restarts) downloading the queue. */
    void startEngine();

    void pause();

    void resume();

    /** Stops the running downloads; the queue stays. */
    void stopDownloads();

    /** Applies changed setting flags (ContentSettings change bits) to the running downloads. */
    void applyFlags(int flags);

    /** New HTTP settings: extra headers and the socket and connect timeouts. */
    void updateSettings(Map<String, String> headers, int socketTimeout, int connectTimeout);

    /** The listener that hears when the engine's cleanup is complete; null to remove. */
    void setCleanupListener(CleanupListener listener);

    void onBatteryLevelChanged(int level);

    void onPowerConnected();

    void onPowerDisconnected();

    void onConnectivityChange(NetworkMonitor.NetworkState state, boolean noConnectivity);

    /** All downloads are to be flushed (deleted): stop them. */
    void flushDownloads();

    /** The flush has finished: downloading may go on. */
    void onFlushComplete();

    /** Items were removed from the queue (remotely or locally). */
    void onRemoval(boolean remote);

    /** The item with this id was paused. */
    void pauseItem(int itemId);

    /** The item with this id was removed. */
    void onItemRemoved(int itemId);

    /** A file of the asset was fetched through the local HTTP server. */
    void onFileDownloaded(IAsset asset, Bundle extras);

    /** The service's periodic timer. */
    void processTimer();

    /**
     * Asks for one extra download beside the queue (a fast-play item or an ad media file): data
     * holds the file under "download_file_data". The observer hears the updates of that download.
     * False when the engine cannot take it now.
     */
    boolean requestDownload(Bundle data, EngineCallback observer);

    /** The queue changed: look for the next item again. */
    void refreshQueue();

    /** Throughput of the current download. */
    Tally getCurrentTally();

    /** Throughput over the life of the engine. */
    Tally getOverallTally();

    /** Throughput over the recent window. */
    Tally getWindowedTally();
}
