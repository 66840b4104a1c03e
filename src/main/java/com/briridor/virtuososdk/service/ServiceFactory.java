/*
 * Builds ProxyRequestHandler instances through one static method that passes the given stores,
 * monitors, cache and context straight to the handler's constructor.
 */
package com.briridor.virtuososdk.service;

import android.content.Context;

import cache.Cache;

import fs.AssetStore;
import fs.ConnectivityMonitor;
import fs.DownloadMonitor;
import fs.KeyValueStore;

import di.Factory;

import app.download3.DownloadStore;

import download.service.Monitor;

/**
 * A factory to construct new ProxyRequestHandler instances.
 */
public final class ServiceFactory implements Factory{

    /**
     * Each call constructs a new handler; nothing is kept between calls, so two calls with the
     * same arguments still give two separate instances.
     */
    public static ProxyRequestHandler create(AssetStore aStore, Context context, Monitor monitor, DownloadMonitor downloadMonitor, KeyValueStore keyValueStore, DownloadStore downloadStore, ConnectivityMonitor connectivityMonitor, Cache cache) {
        return new ProxyRequestHandler(aStore, context, monitor, downloadMonitor, keyValueStore, downloadStore, connectivityMonitor, cache);
    }
}
