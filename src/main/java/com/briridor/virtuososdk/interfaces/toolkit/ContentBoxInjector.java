/*
 * Sets dependencies on a VirtuosoContentBox: each static setter writes one value straight into one
 * field of the given instance. There is no null check and no required order between the calls.
 * Setter and parameter names do not match the fields they fill; for example, setTimeline fills
 * powerMonitor and setQueue fills batteryStatus, so go by the assignment.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import device.BatteryStatus;
import fs.AssetStore;
import fs.DownloadMonitor;
import fs.KeyValueStore;
import app.download3.DownloadStore;
import download.service.Monitor;
import connectivity.NetworkMonitor;
import connectivity.NetworkStateSource;

public final class ContentBoxInjector {
  /**
   * A NetworkStateSource is stored in the field named powerMonitor, so that field's declared type
   * must accept it.
   */
  public static void setTimeline(VirtuosoContentBox instance, NetworkStateSource timeline) {
    instance.powerMonitor = timeline;
  }

  public static void setStore(VirtuosoContentBox instance, NetworkMonitor store) {
    instance.connectivityMonitor = store;
  }

  public static void setQueue(VirtuosoContentBox instance, BatteryStatus queue) {
    instance.batteryStatus = queue;
  }

  public static void setConfig(VirtuosoContentBox instance, Monitor config) {
    instance.lifecycleController = config;
  }

  public static void setLabel(VirtuosoContentBox instance, String label) {
    instance.authority = label;
  }

  public static void setClient(VirtuosoContentBox instance, DownloadStore client) {
    instance.downloadQueue = client;
  }

  public static void setManager(VirtuosoContentBox instance, KeyValueStore manager) {
    instance.settingsStore = manager;
  }

  public static void setProvider(VirtuosoContentBox instance, DownloadMonitor provider) {
    instance.settings = provider;
  }

  public static void setRegistry(VirtuosoContentBox instance, AssetStore registry) {
    instance.assetStore = registry;
  }

  public static void setServer(VirtuosoContentBox instance, BackplaneServer server) {
    instance.server = server;
  }
}
