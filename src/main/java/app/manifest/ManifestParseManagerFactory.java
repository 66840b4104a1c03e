/*
 * Dagger factory that builds a ManifestParseManager from six injected providers, reading each
 * provider once per get call and passing the values to the constructor in its parameter order.
 */
package app.manifest;

import android.content.Context;

import fs.AdDispatcher;
import fs.AssetStore;
import fs.DownloadMonitor;
import app.download3.DownloadStore;

public final class ManifestParseManagerFactory implements dagger.internal.Factory<ManifestParseManager> {
    public final javax.inject.Provider<Context> contextProvider;
    public final javax.inject.Provider<String> assetIdProvider;
    public final javax.inject.Provider<DownloadMonitor> configProvider;
    public final javax.inject.Provider<AssetStore> assetStoreProvider;
    public final javax.inject.Provider<AdDispatcher> adDispatcherProvider;
    public final javax.inject.Provider<DownloadStore> errorReporterProvider;

    public ManifestParseManagerFactory(javax.inject.Provider<Context> provider, javax.inject.Provider<String> provider2, javax.inject.Provider<DownloadMonitor> provider3, javax.inject.Provider<AssetStore> provider4, javax.inject.Provider<AdDispatcher> provider5, javax.inject.Provider<DownloadStore> provider6) {
        this.contextProvider = provider;
        this.assetIdProvider = provider2;
        this.configProvider = provider3;
        this.assetStoreProvider = provider4;
        this.adDispatcherProvider = provider5;
        this.errorReporterProvider = provider6;
    }

    /**
     * Static creator returning a factory that keeps the six providers.
     */
    public static ManifestParseManagerFactory create(javax.inject.Provider<Context> provider, javax.inject.Provider<String> provider2, javax.inject.Provider<DownloadMonitor> provider3, javax.inject.Provider<AssetStore> provider4, javax.inject.Provider<AdDispatcher> provider5, javax.inject.Provider<DownloadStore> provider6) {
        return new ManifestParseManagerFactory(provider, provider2, provider3, provider4, provider5, provider6);
    }

    /**
     * Builds a manager directly from resolved values, bypassing the providers.
     */
    public static ManifestParseManager newInstance(Context context, String assetId, DownloadMonitor downloadMonitor, AssetStore assetStore, AdDispatcher adDispatcher, DownloadStore downloadStore) {
        return new ManifestParseManager(context, assetId, downloadMonitor, assetStore, adDispatcher, downloadStore);
    }

    @Override
    public ManifestParseManager get() {
        return newInstance(this.contextProvider.get(), this.assetIdProvider.get(), this.configProvider.get(), this.assetStoreProvider.get(), this.adDispatcherProvider.get(), this.errorReporterProvider.get());
    }
}
