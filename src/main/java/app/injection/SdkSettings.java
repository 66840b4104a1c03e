package app.injection;

import android.content.Context;

import app.download3.DownloadStore;

import com.briridor.virtuososdk.utility.CommonUtil;

import connectivity.NetworkMonitor;

import download.service.Monitor;

import core.AssetStore;
import core.BackplaneSync;
import core.ConnectivityMonitor;
import fs.DownloadMonitor;
import core.KeyValueStore;
import core.PowerMonitor;
import core.SyncEventListener;

import cache.Cache;

public class SdkSettings
{
    public Context context;
    public String clientId;
    public Monitor database;
    public DownloadStore config;
    public AssetStore storageMonitor;
    public DownloadMonitor downloadMonitor;
    public ConnectivityMonitor connectivityMonitor;
    public PowerMonitor powerMonitor;
    public KeyValueStore networkMonitor;
    public NetworkMonitor analytics;
    public Cache cache;
    public BackplaneSync listener;
    public SyncEventListener timeSource;

    /**
     * All fields are set during construction through the component from
     * CommonUtil.getDiComponent(). The getters return injected values as soon as the constructor
     * returns.
     */
    public SdkSettings()
    {
        CommonUtil.getDiComponent().injectSettings(this);
    }

    public ConnectivityMonitor getConnectivityMonitor()
    {
        return connectivityMonitor;
    }

    public Context getContext()
    {
        return context;
    }

    public AssetStore getStorageMonitor()
    {
        return storageMonitor;
    }

    public String getClientId()
    {
        return clientId;
    }

    public PowerMonitor getPowerMonitor()
    {
        return powerMonitor;
    }

    public Monitor getDatabase()
    {
        return database;
    }

    public NetworkMonitor getAnalytics()
    {
        return analytics;
    }

    public DownloadStore getConfig()
    {
        return config;
    }

    /**
     * Each call hands the current storageMonitor to the cache before returning it. If no cache was
     * injected, this call throws a NullPointerException.
     */
    public Cache getCache()
    {
        cache.setAssetStore(storageMonitor);
        return cache;
    }

    public KeyValueStore getNetworkMonitor()
    {
        return networkMonitor;
    }

    public DownloadMonitor getDownloadMonitor()
    {
        return downloadMonitor;
    }

    public BackplaneSync getListener()
    {
        return listener;
    }
}
