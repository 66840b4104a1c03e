package eventrepository

import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import app.database.RegistryDao
import app.database.ServerSettingsDao
import app.download3.DownloadManager
import com.briridor.common.database.impl.CommonDatabase
import com.briridor.common.utility.Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import settings.Preferences
import settings.RegistryEntry

/**
 * The SDK's settings store behind [DownloadManager]: the key/value registry (common_registry_settings)
 * and the server settings row (common_server_settings) of the common database. The registry is read
 * into memory once, off the main thread; listeners added with [setOnComplete] are called when it has
 * loaded and after every registry write, and the progress listener when the server settings change.
 */
class SettingsRepositoryImpl(context: Context) : DownloadManager {

    private val database: CommonDatabase = CommonDatabase.getOrCreate(context.applicationContext)
    private val registryDao: RegistryDao
        get() = database.getEventDao()
    private val settingsDao: ServerSettingsDao
        get() = database.getCacheDao()

    private val registry = ConcurrentHashMap<String, String>()
    private val listeners = CopyOnWriteArrayList<() -> Unit>()
    private val lock = Object()
    private val storeLock = Object()
    private val setKeys = HashSet<String>()

    @Volatile
    private var loaded = false

    @Volatile
    private var progressListener: ((Int?) -> Unit)? = null

    // The authority used to prefix and tag the SDK's broadcasts: the client package named in the
    // manifest meta-data, else the application's package.
    @Volatile
    private var userAgent: String = clientPackage(context.applicationContext)

    private fun clientPackage(ctx: Context): String = try {
        ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("com.briridor.virtuososdk.client.pckg")?.takeIf { it.isNotEmpty() } ?: ctx.packageName
    } catch (e: Exception) {
        ctx.packageName
    }

    init {
        CoroutineScope(Dispatchers.IO).launch { ensureLoaded() }
    }

    private fun ensureLoaded() {
        if (loaded) return
        synchronized(lock) {
            if (loaded) return
            try {
                for (entry in registryDao.getAll()) {
                    val value = entry.registryValue
                    val key = entry.registryKey
                    if (key != null && value != null) synchronized(setKeys) { if (key !in setKeys) registry[key] = value }
                }
            } catch (e: Exception) {
                Logger.instance.error("Could not load settings registry: ${e.message}")
            }
            loaded = true
        }
        notifyListeners()
        progressListener?.invoke(null)
    }

    private fun notifyListeners() {
        for (l in listeners) {
            try {
                l()
            } catch (e: Exception) {
                Logger.instance.warn("Exception in settings listener", e)
            }
        }
    }

    private fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()

    private fun now() = System.currentTimeMillis()

    /** Runs a database read; on the main thread it runs on an IO thread while the caller waits. */
    private fun <T> read(block: () -> T): T =
        if (isMainThread()) runBlocking(Dispatchers.IO) { block() } else block()

    /** Runs a database write off the main thread; elsewhere inline. */
    private fun write(block: () -> Unit) {
        if (isMainThread()) {
            CoroutineScope(Dispatchers.IO).launch { write(block) }
            return
        }
        block()
        progressListener?.invoke(null)
    }

    // ---- registry ----

    override fun getSetting(key: String): String? {
        if (!loaded && !isMainThread()) ensureLoaded()
        return registry[key]
    }

    /** Stores a registry value (a null value is stored as removed) and tells the listeners. */
    override fun setCredentials(user: String, password: String?) {
        synchronized(setKeys) {
            setKeys.add(user)
            if (password == null) registry.remove(user) else registry[user] = password
        }
        val store = {
            synchronized(storeLock) {
                val latest = registry[user]
                val existing = registryDao.findByKey(user)
                if (existing == null) {
                    registryDao.insert(RegistryEntry(user, latest))
                } else {
                    registryDao.update(RegistryEntry(existing.id, user, latest))
                }
            }
        }
        if (isMainThread()) {
            CoroutineScope(Dispatchers.IO).launch { store(); notifyListeners() }
        } else {
            store()
            notifyListeners()
        }
    }

    /** Adds a registry listener; it is called at once when the registry has already loaded. */
    override fun setOnComplete(callback: () -> Unit) {
        listeners.add(callback)
        if (loaded) callback()
    }

    /** Removes a listener added with [setOnComplete]. */
    override fun setOnReady(callback: () -> Unit) {
        listeners.remove(callback)
    }

    override fun setProgressListener(callback: (Int?) -> Unit) {
        progressListener = callback
        if (loaded) callback(null)
    }

    override fun readSetting(store: DownloadManager, key: String): String? = store.getSetting(key)

    override fun readSettingFrom(store: DownloadManager, key: String): String? = store.getSetting(key)

    // ---- server settings row ----

    /** The stored server settings; a first read stores a default row. */
    override fun getDataStore(): Preferences = read {
        val current = settingsDao.getSettings()
        if (current != null) return@read current
        val defaults = Preferences(0, 0L, 0L, 0L, 0L, 0L, true, null, null, null, null, null, 0, 0L,
            null, null, null, false, 0L, 0L, 0L, 0L, false, null, null, 0L, 0, 0, 0L, false, 0.0, 0, 0,
            0, 0, 0, 0, now(), 0L, 0L, 0L)
        settingsDao.insertSettings(defaults)
        settingsDao.getSettings() ?: defaults
    }

    /** Replaces the stored server settings with [store]. */
    override fun setDataStore(store: Preferences) = write {
        if (settingsDao.getSettings() == null) settingsDao.insertSettings(store) else settingsDao.updateSettings(store)
    }

    /** Stores a new device id (an existing row is updated, else the settings are stored with it). */
    override fun setBaseUrl(deviceId: String) = write {
        settingsDao.registerDevice(getDataStore(), deviceId)
    }

    /** externalDeviceId, deviceUserId, privateKey, publicKey and startupTime of the registration. */
    override fun enqueue(url: String?, name: String?, path: String?, wwwName: String?, objectId: Long) = write {
        settingsDao.updateDeviceRegistration(url, name, path, wwwName, objectId, now())
    }

    /** The external device id. */
    override fun removeEntry(id: String?) = write { settingsDao.setServerUrl(id, now()) }

    /** The push notification token. */
    override fun deleteByUrl(url: String?) = write { settingsDao.updatePublicKey(url, now()) }

    /** Licence key and signature. */
    override fun setHeader(name: String?, value: String?) = write { settingsDao.updateAuthentication(name, value, now()) }

    /** Authentication status and the time of the last authentication. */
    override fun setLimit(count: Int, value: Long) = write { settingsDao.updateDownloadQuota(count, value, now()) }

    /** Authentication status, resetting the app-launch counters. */
    override fun setRetryCount(count: Int) = write { settingsDao.setLaunchCount(count, now()) }

    /** Download enabled, device nickname and device creation time. */
    override fun scheduleDownload(flag: Boolean, id: String?, time: Long) = write {
        settingsDao.updateServerStatus(flag, id, time, now())
    }

    /** Whether downloads are enabled. */
    override fun setWifiOnly(wifiOnly: Boolean) = write { settingsDao.setDownloadEnabled(wifiOnly, now()) }

    /** The app-launch count. */
    override fun setPriority(priority: Int) = write { settingsDao.updateUsedQuota(priority, now()) }

    /** The time of the last app launch. */
    override fun setMaxSize(size: Long) = write { settingsDao.updateLaunchInfo(size, now()) }

    /** Resets the app-launch count and time. */
    override fun start() = write { settingsDao.deleteOlderThan(now()) }

    /** The time of the last event upload. */
    override fun setTimeout(timeout: Long) = write { settingsDao.setLaunchTimestamp(timeout) }

    /** The time of the last event upload. */
    override fun getTotalBytes(): Long = read { settingsDao.getLastRowId() }

    override fun setUserAgent(userAgent: String) {
        this.userAgent = userAgent
    }

    override fun getUserAgent(): String = userAgent
}
