/*
 * Builds a new BackplaneSyncManager for dependency injection. The seven providers are stored at
 * construction, and each get() reads every provider once and passes the values to newInstance,
 * which calls the manager's constructor. Each call builds a new manager, and each manager starts
 * its own handler thread for the sync lock. Callers that need one shared sync lock must therefore
 * keep a single instance and not call get() repeatedly.
 */
package com.briridor.virtuososdk.internal.impl;

import android.content.Context;

import javax.inject.Provider;
import fs.AssetStore;
import fs.KeyValueStore;
import fs.PowerMonitor;
import app.download3.DownloadStore;
import download.service.Monitor;
import dagger.internal.Factory;

public final class BackplaneSyncManagerFactory implements Factory<BackplaneSyncManager> {
  public final Provider<Context> contextProvider;

  /**
   * Supplies the clientId argument, which the manager passes on when scheduling expiry. Only its
   * position in get() ties this generic String provider to that role.
   */
  public final Provider<String> stringProvider;

  public final Provider<PowerMonitor> registrationStateProvider;

  public final Provider<KeyValueStore> keyValueStoreProvider;

  public final Provider<DownloadStore> clientConfigProvider;

  public final Provider<AssetStore> syncConfigProvider;

  public final Provider<Monitor> clockProvider;

  public BackplaneSyncManagerFactory(Provider<Context> contextProvider,
      Provider<String> stringProvider, Provider<PowerMonitor> registrationStateProvider,
      Provider<KeyValueStore> keyValueStoreProvider, Provider<DownloadStore> clientConfigProvider,
      Provider<AssetStore> syncConfigProvider, Provider<Monitor> clockProvider) {
    this.contextProvider = contextProvider;
    this.stringProvider = stringProvider;
    this.registrationStateProvider = registrationStateProvider;
    this.keyValueStoreProvider = keyValueStoreProvider;
    this.clientConfigProvider = clientConfigProvider;
    this.syncConfigProvider = syncConfigProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public BackplaneSyncManager get() {
    // Values are passed in the constructor's parameter order, so the second value, from
    // stringProvider, becomes clientId.
    return newInstance(contextProvider.get(), stringProvider.get(), registrationStateProvider.get(), keyValueStoreProvider.get(), clientConfigProvider.get(), syncConfigProvider.get(), clockProvider.get());
  }

  public static BackplaneSyncManagerFactory create(Provider<Context> contextProvider,
      Provider<String> stringProvider, Provider<PowerMonitor> registrationStateProvider,
      Provider<KeyValueStore> keyValueStoreProvider, Provider<DownloadStore> clientConfigProvider,
      Provider<AssetStore> syncConfigProvider, Provider<Monitor> clockProvider) {
    return new BackplaneSyncManagerFactory(contextProvider, stringProvider, registrationStateProvider, keyValueStoreProvider, clientConfigProvider, syncConfigProvider, clockProvider);
  }

  /**
   * Builds a manager directly from values that are already resolved, without any providers; get()
   * delegates here.
   */
  public static BackplaneSyncManager newInstance(Context context, String clientId,
      PowerMonitor registrationState, KeyValueStore keyValueStore, DownloadStore clientConfig,
      AssetStore syncConfig, Monitor clock) {
    return new BackplaneSyncManager(context, clientId, registrationState, keyValueStore, clientConfig, syncConfig, clock);
  }
}
