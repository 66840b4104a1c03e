/*
 * Implements KeyValueStore over a DownloadManager that is built on first access to settings. Its
 * completion callback sets the loaded flag and notifies queued observers on a background
 * coroutine, while observers added after that are called at once. Main-thread reads return null
 * until loading finishes, and main-thread writes are posted to a handler. Path lookups resolve
 * media directories through StoragePaths, creating roots when missing, and cache the base path in
 * a companion AtomicReference shared by every instance.
 */
package com.briridor.virtuososdk.internal.impl

import android.content.Context
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.briridor.common.utility.Logger
import com.briridor.common.utility.StoragePaths
import com.briridor.virtuososdk.utility.CommonUtil
import fs.DownloadMonitor
import fs.KeyValueStore
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.download3.DownloadManager
import util.ObserverSet

/**
 * Key/value registry backed by a lazily loaded settings store.
 * Observers are notified once the store has finished loading.
 */
internal class RegistryInstanceImpl(private val appContext: Context) : KeyValueStore {
    /**
     * Also serves as the lock ordering the loaded change against addObserver, so each observer is
     * either queued before notification starts or called directly.
     */
    private val observers = ObserverSet<KeyValueStore.Observer>()

    @Volatile
    private var loaded = false

    /**
     * SYNCHRONIZED mode makes concurrent first accesses share one DownloadManager and register the
     * completion callback only once.
     */
    private val settingsLazy: Lazy<DownloadManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Logger.instance.info("Entering lazy settings instantiation")
        val settings = DownloadManager.instance.getInstance(appContext)
        settings.setOnComplete {
            synchronized(observers) { loaded = true }
            notifyObservers()
        }
        return@lazy settings
    }

    override fun getRegistryValue(name: String): String? {
        // Make sure that we don't try and access registry on the main thread while it hasn't been loaded.
        if (!isLoaded() && Looper.myLooper() == Looper.getMainLooper()) {
            return null
        }

        // Reading settings triggers the lazy initialisation on the first call. A missing
        // downloader_init_state is stored as "1" and returned, so later reads find the stored
        // value.
        var value = settings.getSetting(name)
        if (value == null && name == "downloader_init_state") {
            setRegistryValue("downloader_init_state", "1")
            value = "1"
        }
        return value
    }

    override fun addObserver(observer: KeyValueStore.Observer) {
        synchronized(observers) {
            if (isLoaded()) {
                observer.registryLoaded()
            } else {
                this.observers.add(observer)
            }
        }
    }

    override fun removeObserver(observer: KeyValueStore.Observer) {
        this.observers.remove(observer)
    }


    override fun getBaseDestPath(context: Context, settings: DownloadMonitor): String {
        var path = StoragePaths.getMediaPath(context,settings.destinationPath,settings.isExternal)
        // When the resolved path already equals the cached base path, it is returned at once
        // without refreshing paths.
        if (!TextUtils.isEmpty(path) && path == baseDest.get()) {
            return path
        }
        // If the path is empty, a failed root creation returns EMPTY_PATH immediately. A failed
        // media root only warns, because the directory may already exist, and the path is then
        // queried again.
        if (TextUtils.isEmpty(path)) {
            if (!CommonUtil.StoragePaths.ensureRootExists(context, settings.destinationPath, settings.isExternal)) {
                Logger.instance.warn("Failed to create root.")
                return EMPTY_PATH
            }
            if (!CommonUtil.StoragePaths.createMediaRoot(context, settings.destinationPath, settings.isExternal))
                Logger.instance.warn("Failed to create media. may already exist. ")
            path = StoragePaths.getMediaPath(context,settings.destinationPath,settings.isExternal)
            if (TextUtils.isEmpty(path)) {
                Logger.instance.error("Failed to create media root. will not be able to download.")
            }
            else {
                // Stores the new path as the shared value; an earlier non-empty value is only logged.
                val previous_path = baseDest.getAndSet(path)
                if (previous_path != EMPTY_PATH) {
                    val debug_path = previous_path
                    if ( Logger.instance.isLoggable(Log.DEBUG) )
                        Logger.instance.info("BaseDestination Path already set as %s which matches %s just retreived : %s",debug_path, path, debug_path == path)

                } else {
                    if ( Logger.instance.isLoggable(Log.DEBUG) ) {
                        Logger.instance.info("BaseDest value set to : %s ", path)
                        Logger.instance.info("Updating Registry BaseDest value to : %s ", path)
                    }
                }
            }
        }
        else {
            // A non-empty path that differs from the cache replaces the cached value.
            Logger.instance.info("Setting BaseDest value to : $path ")
            baseDest.set(path)
        }
        StoragePaths.refreshPaths(context,settings.destinationPath,settings.isExternal)
        // The cached value is returned, so if the second query was still empty, callers get the
        // earlier base path or EMPTY_PATH.
        return baseDest.get()
    }

    override fun setRegistryValue(name: String, value: String?)   {
        // Off the main thread, exceptions from setCredentials reach the caller; on the main thread
        // they are caught and only logged inside the posted task.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            CommonUtil.postOnHandler {
                try {
                    settings.setCredentials(name, value)
                } catch (e: Exception) {
                    Logger.instance.error("Exception in update registry value ${e.message}")
                }
            }
        } else
            settings.setCredentials(name, value)
    }

    override fun isLoaded(): Boolean
        = loaded


    private val settings: DownloadManager
        get() = settingsLazy.value

    private fun notifyObservers() {
        // A new coroutine on Dispatchers.Default keeps the completion callback from waiting on
        // observers. An exception from one observer is logged and does not stop the rest, and the
        // set is not cleared afterwards.
        CoroutineScope(Dispatchers.Default).launch {
            for (o in observers) {
                try {
                    o.registryLoaded()
                } catch (e: Exception) {
                    Logger.instance.warn("Exception in registryLoaded", e)
                }
            }
        }
    }


    override fun getAdDestPath(context: Context, settings: DownloadMonitor): String {
        var path = StoragePaths.getAdMediaPath(context,settings.destinationPath,settings.isExternal)
        if (TextUtils.isEmpty(path)) {
            if(!CommonUtil.StoragePaths.createAdMediaRoot(context, settings.destinationPath, settings.isExternal))
                Logger.instance.warn("Failed to create ad media. may already exist. ")
            path = StoragePaths.getAdMediaPath(context,settings.destinationPath,settings.isExternal)
            if (TextUtils.isEmpty(path)) {
                Logger.instance.error("Failed to create ad media root. will not be able to download adverts.")
            }
        }
        // The !! throws if StoragePaths returns null, but an empty path is returned as it is.
        return path!!
    }

    companion object {
        val EMPTY_PATH = ""
        /**
         * Holds the last resolved base media path for all instances, with EMPTY_PATH meaning none
         * has been set yet.
         */
        val baseDest = AtomicReference(EMPTY_PATH)
    }
}
