package app.pelvara.download;

import android.content.Context;

import com.briridor.virtuososdk.interfaces.toolkit.ContentProviderAssetStore;
import com.briridor.virtuososdk.internal.impl.RegistryInstanceImpl;
import com.briridor.virtuososdk.internal.impl.ServerSettingsImpl;

import app.download3.DownloadStore;
import app.playlist.PlaylistDatabase;

import download.service.Monitor;

import engine.DownloadObserver;
import engine.EngineEventListener;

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
    public final ServerSettingsImpl serverSettings;
    public final RegistryInstanceImpl registry;
    public final DownloadStore eventLog;
    public final Monitor clock;
    public final ContentProviderAssetStore assetStore;
    public final PlaylistDatabase playlistProcessor;

    public volatile EngineEventListener backplaneObserver;
    public volatile DownloadObserver queueObserver;

    public ServiceHelper(Context context, String clientId, ServerSettingsImpl serverSettings,
            RegistryInstanceImpl registry, DownloadStore eventLog, Monitor clock,
            ContentProviderAssetStore assetStore, PlaylistDatabase playlistProcessor) {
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

    public ServerSettingsImpl getPowerMonitor() {
        return serverSettings;
    }

    public RegistryInstanceImpl getKeyValueStore() {
        return registry;
    }

    public DownloadStore getEventLog() {
        return eventLog;
    }

    public Monitor getClock() {
        return clock;
    }

    public ContentProviderAssetStore getAssetStore() {
        return assetStore;
    }

    public PlaylistDatabase getPlaylistProcessor() {
        return playlistProcessor;
    }
}
