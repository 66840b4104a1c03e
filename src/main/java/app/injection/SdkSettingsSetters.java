/*
 * Static setters that the component's injectSdkSettings calls, one for each SdkSettings field.
 * Each writes its argument straight into the public field without checks, so a null argument
 * leaves that field null.
 */
package app.injection;

import android.content.Context;

import app.download3.DownloadStore;

import connectivity.NetworkMonitor;

import download.service.Monitor;

import fs.AssetStore;
import fs.BackplaneSync;
import fs.ConnectivityMonitor;
import fs.DownloadMonitor;
import fs.KeyValueStore;
import fs.PowerMonitor;
import fs.SyncEventListener;

import cache.Cache;

public final class SdkSettingsSetters {
  public static void setConnectivityMonitor(SdkSettings instance,
      ConnectivityMonitor connectivityMonitor) {
    instance.connectivityMonitor = connectivityMonitor;
  }

  /**
   * Order against setCache does not matter, because the cache picks up this store only when
   * SdkSettings.getCache is read.
   */
  public static void setStorageMonitor(SdkSettings instance, AssetStore storageMonitor) {
    instance.storageMonitor = storageMonitor;
  }

  public static void setClientId(SdkSettings instance, String clientId) {
    instance.clientId = clientId;
  }

  public static void setPowerMonitor(SdkSettings instance, PowerMonitor powerMonitor) {
    instance.powerMonitor = powerMonitor;
  }

  public static void setDatabase(SdkSettings instance, Monitor database) {
    instance.database = database;
  }

  /**
   * The parameter type decides what fits: this field takes a connectivity NetworkMonitor, which
   * the component supplies from its ConnectivityReceiver provider.
   */
  public static void setAnalytics(SdkSettings instance, NetworkMonitor analytics) {
    instance.analytics = analytics;
  }

  public static void setContext(SdkSettings instance, Context context) {
    instance.context = context;
  }

  public static void setConfig(SdkSettings instance, DownloadStore config) {
    instance.config = config;
  }

  public static void setTimeSource(SdkSettings instance, SyncEventListener timeSource) {
    instance.timeSource = timeSource;
  }

  /**
   * Storing the cache does not link it to the asset store; SdkSettings.getCache does that on each
   * read.
   */
  public static void setCache(SdkSettings instance, Cache cache) {
    instance.cache = cache;
  }

  /**
   * Despite its name, this field takes a KeyValueStore, which the component fills with its
   * RegistryInstanceImpl.
   */
  public static void setNetworkMonitor(SdkSettings instance, KeyValueStore networkMonitor) {
    instance.networkMonitor = networkMonitor;
  }

  public static void setDownloadMonitor(SdkSettings instance, DownloadMonitor downloadMonitor) {
    instance.downloadMonitor = downloadMonitor;
  }

  public static void setListener(SdkSettings instance, BackplaneSync listener) {
    instance.listener = listener;
  }
}
