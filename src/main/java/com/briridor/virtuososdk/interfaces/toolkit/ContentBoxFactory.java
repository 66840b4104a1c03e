/*
 * Supplies ContentProviderAssetStore objects for Dagger from ten injected providers. get()
 * resolves every provider once per call, in field order, and passes the results to the static
 * createContentBox. createContentBox hands them to the ContentProviderAssetStore constructor in
 * that same order. create() only wraps the providers in a new factory. Nothing is cached, so each
 * get() yields a fresh store.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.Context;

import cache.Cache;
import fs.ConnectivityMonitor;
import fs.DownloadMonitor;
import fs.KeyValueStore;
import fs.PowerMonitor;
import fs.SyncEventListener;
import app.download3.DownloadStore;
import dagger.internal.Factory;
import javax.inject.Provider;
import download.service.Monitor;

public final class ContentBoxFactory implements Factory<ContentProviderAssetStore> {
  public final Provider<Context> contextProvider;

  public final Provider<String> stringProvider;

  /**
   * Field names here do not follow their types: this one holds a DownloadMonitor, serverProvider
   * holds a PowerMonitor and storeProvider holds a ConnectivityMonitor. Match by type when
   * editing.
   */
  public final Provider<DownloadMonitor> settingsProvider;

  public final Provider<PowerMonitor> serverProvider;

  public final Provider<KeyValueStore> dataProvider;

  public final Provider<DownloadStore> clientProvider;

  public final Provider<SyncEventListener> listenerProvider;

  public final Provider<ConnectivityMonitor> storeProvider;

  public final Provider<Cache> queueProvider;

  public final Provider<Monitor> configProvider;

  public ContentBoxFactory(Provider<Context> contextProvider, Provider<String> stringProvider,
      Provider<DownloadMonitor> settingsProvider, Provider<PowerMonitor> serverProvider,
      Provider<KeyValueStore> dataProvider, Provider<DownloadStore> clientProvider,
      Provider<SyncEventListener> listenerProvider, Provider<ConnectivityMonitor> storeProvider,
      Provider<Cache> queueProvider, Provider<Monitor> configProvider) {
    this.contextProvider = contextProvider;
    this.stringProvider = stringProvider;
    this.settingsProvider = settingsProvider;
    this.serverProvider = serverProvider;
    this.dataProvider = dataProvider;
    this.clientProvider = clientProvider;
    this.listenerProvider = listenerProvider;
    this.storeProvider = storeProvider;
    this.queueProvider = queueProvider;
    this.configProvider = configProvider;
  }

  @Override
  public ContentProviderAssetStore get() {
    // The argument order here, the parameter order of createContentBox and the constructor call
    // must stay aligned. An exception from any provider's get() propagates out of this call before
    // the store is built.
    return createContentBox(contextProvider.get(), stringProvider.get(), settingsProvider.get(), serverProvider.get(), dataProvider.get(), clientProvider.get(), listenerProvider.get(), storeProvider.get(), queueProvider.get(), configProvider.get());
  }

  public static ContentBoxFactory create(Provider<Context> contextProvider,
      Provider<String> stringProvider, Provider<DownloadMonitor> settingsProvider,
      Provider<PowerMonitor> serverProvider, Provider<KeyValueStore> dataProvider,
      Provider<DownloadStore> clientProvider, Provider<SyncEventListener> listenerProvider,
      Provider<ConnectivityMonitor> storeProvider, Provider<Cache> queueProvider,
      Provider<Monitor> configProvider) {
    return new ContentBoxFactory(contextProvider, stringProvider, settingsProvider, serverProvider, dataProvider, clientProvider, listenerProvider, storeProvider, queueProvider, configProvider);
  }

  /**
   * Builds a store from already resolved dependencies without going through providers. It adds no
   * checks, so null arguments reach the constructor unchanged.
   */
  public static ContentProviderAssetStore createContentBox(Context context, String string,
      DownloadMonitor settings, PowerMonitor server, KeyValueStore data, DownloadStore client,
      SyncEventListener listener, ConnectivityMonitor store, Cache queue, Monitor config) {
    return new ContentProviderAssetStore(context, string, settings, server, data, client, listener, store, queue, config);
  }
}
