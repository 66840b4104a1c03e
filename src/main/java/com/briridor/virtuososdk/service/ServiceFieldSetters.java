/*
 * Static setters that assign collaborators straight into VirtuosoService fields, replacing the
 * previous reference without checks, so a null argument clears the field. Each setter writes the
 * field named in its assignment; for example, setAssetStore writes deviceManager and setRegistry
 * writes registry.
 */
package com.briridor.virtuososdk.service;

import fs.KeyValueStore;

import connectivity.NetworkStateSource;

import download.service.Monitor;

/**
 * Setters for fields of the VirtuosoService
 */
public final class ServiceFieldSetters {

    /**
     * Sets VirtuosoService.assetStore
     */
    public static void setAssetStore(VirtuosoService service, fs.AssetStore store) {
        // The asset store lands in deviceManager, and that field is where readers will find it.
        service.deviceManager = store;
    }

    /**
     * Sets VirtuosoService.clientRegistration
     */
    public static void setClientRegistration(VirtuosoService service, fs.PowerMonitor power) {
        // The clientRegistration field takes a fs.PowerMonitor. BackgroundDownloadBinder reads
        // getServiceStatus, isForegroundAllowed and getDownloaderStatus from it.
        service.clientRegistration = power;
    }

    /**
     * Sets VirtuosoService.networkStateSource
     */
    public static void setNetworkStateSource(VirtuosoService service, NetworkStateSource networkState) {
        // downloaderRegistry, not registry, receives the network state source; the key-value
        // registry is set only by setRegistry.
        service.downloaderRegistry = networkState;
    }

    /**
     * Sets VirtuosoService.monitor
     */
    public static void setMonitor(VirtuosoService service, Monitor monitor) {
        service.lifecycleMonitor = monitor;
    }

    /**
     * Sets VirtuosoService.networkMonitor
     */
    public static void setNetworkMonitor(VirtuosoService service, connectivity.NetworkMonitor networkMonitor) {
        service.connectivityMonitor = networkMonitor;
    }

    /**
     * Sets VirtuosoService.serviceHelper
     */
    public static void setServiceHelper(VirtuosoService service, app.pelvara.download.ServiceHelper helper) {
        service.downloadEvents = helper;
    }

    /**
     * Sets VirtuosoService.downloadStore
     */
    public static void setDownloadStore(VirtuosoService service, app.download3.DownloadStore downloadStore) {
        service.deviceStateManager = downloadStore;
    }

    /**
     * Sets VirtuosoService.assetParseService
     */
    public static void setAssetParseService(VirtuosoService service, services.AssetParseService assetParseService) {
        service.parseService = assetParseService;
    }

    /**
     * Sets VirtuosoService.cache
     */
    public static void setCache(VirtuosoService service, cache.Cache cache) {
        service.pelvaRaRefresher = cache;
    }

    /**
     * Sets VirtuosoService.registry
     */
    public static void setRegistry(VirtuosoService service, KeyValueStore keyValueStore) {
        // registry is the store into which BackgroundDownloadBinder writes downloader_init_state
        // on pause and resume, so replacing it redirects those writes.
        service.registry = keyValueStore;
    }

    /**
     * Sets VirtuosoService.downloadMonitor
     */
    public static void setDownloadMonitor(VirtuosoService service, fs.DownloadMonitor monitor) {
        service.settings = monitor;
    }

    /**
     * Sets VirtuosoService.batteryStatus
     */
    public static void setBatteryStatus(VirtuosoService service, device.BatteryStatus batteryStatus) {
        service.storage = batteryStatus;
    }
}
