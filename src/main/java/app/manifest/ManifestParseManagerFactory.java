package app.manifest;

import android.content.Context;

import fs.AdDispatcher;
import fs.AssetStore;
import fs.DownloadMonitor;
import app.download3.DownloadStore;

/**
 * Each get() builds a new ManifestParseManager from the providers' current values; nothing is
 * cached.
 */
public final class ManifestParseManagerFactory implements ts.c_2 {
    public final bu.a_2<Context> contextProvider;
    public final bu.a_2<String> assetIdProvider;
    public final bu.a_2<DownloadMonitor> configProvider;
    public final bu.a_2<AssetStore> assetStoreProvider;
    public final bu.a_2<AdDispatcher> adDispatcherProvider;
    public final bu.a_2<DownloadStore> errorReporterProvider;

    public ManifestParseManagerFactory(bu.a_2<Context> provider, bu.a_2<String> provider2, bu.a_2<DownloadMonitor> provider3, bu.a_2<AssetStore> provider4, bu.a_2<AdDispatcher> provider5, bu.a_2<DownloadStore> provider6) {
        this.contextProvider = provider;
        this.assetIdProvider = provider2;
        this.configProvider = provider3;
        this.assetStoreProvider = provider4;
        this.adDispatcherProvider = provider5;
        this.errorReporterProvider = provider6;
    }

    /**
     * Only stores the providers; none is read until get().
     */
    public static ManifestParseManagerFactory create(bu.a_2<Context> provider, bu.a_2<String> provider2, bu.a_2<DownloadMonitor> provider3, bu.a_2<AssetStore> provider4, bu.a_2<AdDispatcher> provider5, bu.a_2<DownloadStore> provider6) {
        return new ManifestParseManagerFactory(provider, provider2, provider3, provider4, provider5, provider6);
    }

    /**
     * Builds a manager from direct values without any provider.
     */
    public static ManifestParseManager newInstance(Context context, String str, DownloadMonitor downloadMonitor, AssetStore assetStore, AdDispatcher adDispatcher, DownloadStore downloadStore) {
        return new ManifestParseManager(context, str, downloadMonitor, assetStore, adDispatcher, downloadStore);
    }

    @Override
    public ManifestParseManager get() {
        return newInstance(this.contextProvider.get(), this.assetIdProvider.get(), this.configProvider.get(), this.assetStoreProvider.get(), this.adDispatcherProvider.get(), this.errorReporterProvider.get());
    }
}
