package com.briridor.virtuososdk.internal.impl;

import android.content.Context;

import bu.a_2;
import core.AssetStore;
import core.KeyValueStore;
import core.PowerMonitor;
import app.download3.DownloadStore;
import download.service.Monitor;
import ts.c_2;

/**
 * get() builds a new BackplaneSyncManager on each call. Each instance has its own syncLock,
 * syncHandler and HandlerThread, so locking in one instance does not exclude syncs run through
 * another.
 */
public final class BackplaneSyncManagerFactory implements c_2 {
  public final a_2<Context> contextProvider;

  public final a_2<String> stringProvider;

  public final a_2<PowerMonitor> registrationStateProvider;

  public final a_2<KeyValueStore> keyValueStoreProvider;

  public final a_2<DownloadStore> clientConfigProvider;

  public final a_2<AssetStore> syncConfigProvider;

  public final a_2<Monitor> clockProvider;

  public BackplaneSyncManagerFactory(a_2<Context> contextProvider,
      a_2<String> stringProvider, a_2<PowerMonitor> registrationStateProvider,
      a_2<KeyValueStore> keyValueStoreProvider, a_2<DownloadStore> clientConfigProvider,
      a_2<AssetStore> syncConfigProvider, a_2<Monitor> clockProvider) {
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
    // The argument order must match the constructor. The String provider supplies clientId, the
    // DownloadStore provider becomes clientConfig, and the AssetStore provider becomes syncConfig.
    return newInstance(contextProvider.get(), stringProvider.get(), registrationStateProvider.get(), keyValueStoreProvider.get(), clientConfigProvider.get(), syncConfigProvider.get(), clockProvider.get());
  }

  public static BackplaneSyncManagerFactory create(a_2<Context> contextProvider,
      a_2<String> stringProvider, a_2<PowerMonitor> registrationStateProvider,
      a_2<KeyValueStore> keyValueStoreProvider, a_2<DownloadStore> clientConfigProvider,
      a_2<AssetStore> syncConfigProvider, a_2<Monitor> clockProvider) {
    return new BackplaneSyncManagerFactory(contextProvider, stringProvider, registrationStateProvider, keyValueStoreProvider, clientConfigProvider, syncConfigProvider, clockProvider);
  }

  public static BackplaneSyncManager newInstance(Context context, String clientId,
      PowerMonitor registrationState, KeyValueStore keyValueStore, DownloadStore clientConfig,
      AssetStore syncConfig, Monitor clock) {
    return new BackplaneSyncManager(context, clientId, registrationState, keyValueStore, clientConfig, syncConfig, clock);
  }
}
