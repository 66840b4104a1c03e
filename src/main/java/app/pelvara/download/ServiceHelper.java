package app.pelvara.download;

import android.content.Context;

import app.download3.DownloadStore;

import cache.Cache;

import download.service.Monitor;

import engine.DownloadObserver;
import engine.EngineEventListener;

import fs.AssetStore;
import fs.KeyValueStore;
import fs.PowerMonitor;

/**
 * What the download service hands its download engine: the SDK's stores for one service (built
 * by VirtuosoComponent.provideServiceHelper, with an asset store of its own) and the service's
 * observers. The service sets itself as the backplane and queue observer when it is created and
 * clears both when it is destroyed; the engine reaches the observers through the getters, which
 * give null while none is set.
 */
public class ServiceHelper {

    public final Context context;
    public final String clientId;
    public final PowerMonitor serverSettings;
    public final KeyValueStore registry;
    public final DownloadStore eventLog;
    public final Monitor clock;
    public final AssetStore assetStore;
    public final Cache playlistProcessor;

    public volatile EngineEventListener backplaneObserver;
    public volatile DownloadObserver queueObserver;

    public ServiceHelper(Context context, String clientId, PowerMonitor serverSettings,
            KeyValueStore registry, DownloadStore eventLog, Monitor clock,
            AssetStore assetStore, Cache playlistProcessor) {
        this.context = context;
        this.clientId = clientId;
        this.serverSettings = serverSettings;
        this.registry = registry;
        this.eventLog = eventLog;
        this.clock = clock;
        this.assetStore = assetStore;
        this.playlistProcessor = playlistProcessor;
    }

    public void setBackplaneObserver(EngineEventListener observer) {
        this.backplaneObserver = observer;
    }

    public void setQueueObserver(DownloadObserver observer) {
        this.queueObserver = observer;
    }

    public EngineEventListener getBackplaneObserver() {
        return backplaneObserver;
    }

    public DownloadObserver getQueueObserver() {
        return queueObserver;
    }

    public Context getContext() {
        return context;
    }

    public String getClientId() {
        return clientId;
    }

    public PowerMonitor getPowerMonitor() {
        return serverSettings;
    }

    public KeyValueStore getKeyValueStore() {
        return registry;
    }

    public DownloadStore getEventLog() {
        return eventLog;
    }

    public Monitor getClock() {
        return clock;
    }

    public AssetStore getAssetStore() {
        return assetStore;
    }

    public Cache getPlaylistProcessor() {
        return playlistProcessor;
    }
}
