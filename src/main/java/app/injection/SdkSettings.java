/*
 * Set of SDK collaborators that the DI component fills during construction and that are read back
 * through getters. Several getters return the same field under a second name. The component writes
 * the fields through SdkSettingsSetters. getCache is the one getter with a side effect: it points
 * the cache at the current asset store before returning it, and getPlaylistProcessor goes through
 * it.
 */
package app.injection;

import android.content.Context;

import app.download3.DownloadStore;

import com.briridor.virtuososdk.utility.CommonUtil;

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

public class SdkSettings
{
    /**
     * Each field's type shows what the component injects, whatever its name: networkMonitor holds
     * a KeyValueStore and analytics a connectivity NetworkMonitor.
     */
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
     * Fields are written during construction by the global component, so the getters return
     * injected values as soon as the constructor returns.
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

    public Cache getCache()
    {
        // setEngine runs on every read, so the cache always uses whatever storageMonitor holds at
        // that moment; a null cache field makes this line throw NullPointerException.
        cache.setEngine(storageMonitor);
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

    /** The asset store (the same as {@link #getStorageMonitor()}). */
    public AssetStore getAssetStore()
    {
        return storageMonitor;
    }

    /** The SDK clock (the same as {@link #getDatabase()}). */
    public Monitor getClock()
    {
        return database;
    }

    /** The SDK's event store (the same as {@link #getConfig()}). */
    public DownloadStore getEventLog()
    {
        return config;
    }

    /** The playlist processor, given the asset store as {@link #getCache()} does. */
    public Cache getPlaylistProcessor()
    {
        return getCache();
    }

    /** The backplane sync (the same as {@link #getListener()}). */
    public BackplaneSync getBackplaneSync()
    {
        return listener;
    }
}
