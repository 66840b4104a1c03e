/*
 * Base class for client events that are written to JSON with one shared Moshi instance. Subclasses
 * supply the envelope fields, and the companion and EventDefaults give a default for each of them.
 * Those defaults funnel into a few companion functions that read the DownloadManager data store,
 * the Monitor, the ActivityManager and SdkConfig through CacheManager's context. The open
 * properties are getters, so device state is read again each time they are accessed.
 */
package com.briridor.common.data.events.serialized

import android.util.Log
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.briridor.common.utility.Logger
import com.briridor.common.utility.SdkConfig
import com.squareup.moshi.Moshi
import device.DeviceUuidProvider
import download.service.Monitor
import app.download3.CacheManager
import app.download3.DownloadManager
import java.util.UUID

abstract class ClientEvent {
    /**
     * Each getter calls its companion function on every read, so two reads of the same event can
     * differ, for example networkType after the connection changes.
     */
    open val deviceName: String? get() = getDeviceModel()
    open val appVersion: String get() = getAppInfo()
    open val platformCode: Int get() = getPlatformType()
    open val uptime: Long get() = getStartTime()
    open val processState: Int get() = getProcessStatus()
    open val networkType: Int get() = getConnectionCode()
    abstract val userId: String
    /**
     * Maps the codes from getForegroundStatus: 1 when a process of this package has foreground
     * importance, 0 when the process list has none, and -1 (list null or empty) falls to Unknown.
     */
    fun getProcessStateName() = when (processState) {
        0 -> "Background"
        1 -> "Active"
        else -> "Unknown"
    }

    /**
     * Matches getConnectionType: 1 for an available mobile connection, 2 for any other available
     * network, 0 when none is available.
     */
    fun getNetworkTypeName() = when (networkType) {
        0 -> "none"
        2 -> "wifi"
        1 -> "cellular"
        else -> "unknown"
    }

    /** The event code. */
    abstract val event: Int
    /** The event name (not serialized). */
    abstract val name: String
    /**
     * Envelope fields a subclass must supply; EventDefaults and the companion offer a value for
     * each, under several names.
     */
    abstract val uuid: String
    abstract val timestamp: Long
    abstract val appState: Int
    abstract val deviceType: String
    abstract val os: String
    abstract val bearer: Int
    abstract val deviceId: String
    abstract val externalDeviceId: String?
    abstract val deviceCreated: Long
    abstract val userCreated: Long
    abstract val clientVersion: String
    abstract val platform: Int
    /** The asset the event is about; null for events about no asset. */
    open val assetUuid: String? get() = null
    /** How many occurrences this event stands for (repeats are counted, not stored again). */
    open var eventDataInstances: Int = 1

    /**
     * The adapter is looked up by the value's runtime class rather than by T, so a subclass is
     * written with its own fields; a null value fails at !! with a NullPointerException.
     */
    fun <T> toJson(value: T): String {
        val adapter = moshi.adapter<T>(value!!::class.java)

        // indent the output for readability when debug logging is enabled
        return if (Logger.isLoggable(Log.DEBUG))
            adapter.indent("  ").toJson(value)
        else
            adapter.toJson(value)
    }

    companion object {
        /**
         * One Moshi instance shared by every event and handed out by getMoshi, so the adapters it
         * caches are reused across events.
         */
        private val moshi: Moshi = Moshi.Builder().build()
        fun getMoshi() = moshi

        /**
         * toInt always yields a number; toNullableInt turns false and null into null, which Moshi
         * by default leaves out of the JSON instead of writing 0.
         */
        fun toInt(value: Boolean) = if (value) 1 else 0
        fun toNullableInt(value: Boolean?) = if (value == true) 1 else null
        fun generateUuid(): String = UUID.randomUUID().toString()
        /**
         * A release string R and SDK level N give "Android R (N)".
         */
        fun getOsVersion() = "Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})"
        fun getProcessStatus(): Int = getForegroundStatus()
        /**
         * getQuota and getStorageBytes read userCreated and deviceCreated from the DownloadManager
         * data store, the same values as EventDefaults.userCreated() and deviceCreated().
         */
        fun getQuota() = DownloadManager.Companion.getInstance(CacheManager.getInstance().context).dataStore.userCreated
        fun getStorageBytes() = DownloadManager.Companion.getInstance(CacheManager.getInstance().context).dataStore.deviceCreated
        /**
         * The session id is the device id, not a separate value.
         */
        fun getSessionId() = getDeviceId()
        fun getDeviceId(): String {
            // The stored device id wins; only when the data store has none is DeviceUuidProvider
            // asked for a uuid for this context.
            val devId = DownloadManager.Companion.getInstance(CacheManager.getInstance().context).dataStore.deviceId
            return if (devId != null) devId
            else {
                DeviceUuidProvider.INSTANCE.getDeviceUuid(CacheManager.getInstance().context)
            }
        }

        fun getPlatformType() = 1
        fun getConnectionCode() = getConnectionType()
        fun getDeviceModel() = "Android(${Build.MODEL})"
        /**
         * A missing stored user id becomes the literal "empty_event_user", so the result is never
         * null.
         */
        fun getEventUserId() = DownloadManager.Companion.getInstance(CacheManager.getInstance().context).dataStore.userId ?: "empty_event_user"

        /**
         * Returns -1 when the process list is null or empty, 1 when any process with
         * IMPORTANCE_FOREGROUND lists this app's package, else 0. Example: three running
         * processes, one foreground and holding the package, set fg to false and so give 1.
         */
        fun getForegroundStatus(): Int {
            val manager = CacheManager.getInstance().context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            var fg: Boolean? = null

            val appList = manager.runningAppProcesses
            if (appList != null && appList.size > 0) {
                fg = true

                /* Best we can do, check for any foreground processes from our package, then we're deemed to be in the foreground */
                for (processes in appList) {
                    if (processes.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (processPackage in processes.pkgList) {
                            if (processPackage == CacheManager.getInstance().context.packageName) {
                                fg = false
                            }
                        }
                    }
                }
            }
            // fg stays true when no foreground process listed the package, which maps to 0; false
            // maps to 1; null maps to -1.
            return if (fg != null) {
                if (fg) 0
                else 1
            } else -1
        }

        /**
         * Mobile is checked only once a network is known to be available: available and mobile
         * gives 1, available on another transport gives 2, unavailable gives 0.
         */
        fun getConnectionType(): Int {
            val context = CacheManager.getInstance().context
            val connectivityChecker = SdkConfig.ConnectivityChecker
            return when {
                connectivityChecker.isNetworkAvailable(context) -> if (connectivityChecker.isMobileConnected(context)) 1 else 2
                else -> 0
            }
        }

        /**
         * App information comes from SdkConfig.getAppInfo, separate from clientVersion, which uses
         * SdkConfig.getVersionName.
         */
        fun getAppInfo(): String {
            val context = CacheManager.getInstance().context
            return SdkConfig.getAppInfo(context)
        }

        /**
         * uptime reads the Monitor's elapsed value, while EventDefaults.timestamp reads its mark.
         */
        fun getStartTime(): Long {
            return Monitor.HOLDER.getInstance(CacheManager.getInstance().context).elapsed
        }

        /**
         * The account id is the data store's externalDeviceId and may be null.
         */
        fun getAccountId(): String? = DownloadManager.Companion.getInstance(CacheManager.getInstance().context).dataStore.externalDeviceId

        // Envelope defaults, read when an event is built. Every event class names them in its own
        // way (ClientEvent.uuid(), ClientEvent.defaultUuid(), ClientEvent.currentUuid() ...), and
        // all of them give the same values as [EventDefaults].
        fun uuid(): String = EventDefaults.uuid()
        /**
         * newUuid, operatingSystem and the default- and current-prefixed groups below only forward
         * to the same EventDefaults functions, so each call to any uuid alias yields a new id.
         */
        fun newUuid(): String = EventDefaults.uuid()
        fun timestamp(): Long = EventDefaults.timestamp()
        fun userId(): String = EventDefaults.userId()
        fun appState(): Int = EventDefaults.appState()
        fun deviceType(): String = EventDefaults.deviceType()
        fun os(): String = EventDefaults.os()
        fun operatingSystem(): String = EventDefaults.os()
        fun bearer(): Int = EventDefaults.bearer()
        fun deviceId(): String = EventDefaults.deviceId()
        fun externalDeviceId(): String? = EventDefaults.externalDeviceId()
        fun deviceCreated(): Long = EventDefaults.deviceCreated()
        fun userCreated(): Long = EventDefaults.userCreated()
        fun clientVersion(): String = EventDefaults.clientVersion()
        fun platform(): Int = EventDefaults.platform()

        fun defaultUuid(): String = EventDefaults.uuid()
        fun defaultTimestamp(): Long = EventDefaults.timestamp()
        fun defaultUserId(): String = EventDefaults.userId()
        fun defaultAppState(): Int = EventDefaults.appState()
        fun defaultDeviceType(): String = EventDefaults.deviceType()
        fun defaultOs(): String = EventDefaults.os()
        fun defaultBearer(): Int = EventDefaults.bearer()
        fun defaultDeviceId(): String = EventDefaults.deviceId()
        fun defaultExternalDeviceId(): String? = EventDefaults.externalDeviceId()
        fun defaultDeviceCreated(): Long = EventDefaults.deviceCreated()
        fun defaultUserCreated(): Long = EventDefaults.userCreated()
        fun defaultClientVersion(): String = EventDefaults.clientVersion()
        fun defaultPlatform(): Int = EventDefaults.platform()

        fun currentUuid(): String = EventDefaults.uuid()
        fun currentTimestamp(): Long = EventDefaults.timestamp()
        fun currentUserId(): String = EventDefaults.userId()
        fun currentAppState(): Int = EventDefaults.appState()
        fun currentDeviceType(): String = EventDefaults.deviceType()
        fun currentOs(): String = EventDefaults.os()
        fun currentBearer(): Int = EventDefaults.bearer()
        fun currentDeviceId(): String = EventDefaults.deviceId()
        fun currentExternalDeviceId(): String? = EventDefaults.externalDeviceId()
        fun currentDeviceCreated(): Long = EventDefaults.deviceCreated()
        fun currentUserCreated(): Long = EventDefaults.userCreated()
        fun currentClientVersion(): String = EventDefaults.clientVersion()
        fun currentPlatform(): Int = EventDefaults.platform()

        // The same defaults as properties, for events that read them that way.
        val uuid: String get() = EventDefaults.uuid()
        /**
         * uptime, processState, deviceName and networkType call the companion functions directly
         * rather than going through EventDefaults.
         */
        val uptime: Long get() = getStartTime()
        val userId: String get() = EventDefaults.userId()
        val processState: Int get() = getProcessStatus()
        val deviceName: String get() = getDeviceModel()
        val os: String get() = EventDefaults.os()
        val networkType: Int get() = getConnectionType()
        /**
         * The getter is renamed on the JVM because a plain getDeviceId would clash with the
         * getDeviceId() function declared in this companion.
         */
        @get:JvmName("deviceIdValue") val deviceId: String get() = EventDefaults.deviceId()
        val externalDeviceId: String? get() = EventDefaults.externalDeviceId()
        val deviceCreated: Long get() = EventDefaults.deviceCreated()
        val userCreated: Long get() = EventDefaults.userCreated()
        val clientVersion: String get() = EventDefaults.clientVersion()
        val platform: Int get() = EventDefaults.platform()

        fun defaultOperatingSystem(): String = EventDefaults.os()
        /** A flag as sent in events: 1 for true, 0 for false or unknown. */
        fun booleanToInt(value: Boolean?): Int = if (value == true) 1 else 0

        /** The defaults under the name some events read them through. */
        val defaults: EventDefaults get() = EventDefaults
    }

    /**
     * The envelope values an event gets when it is built without them: a fresh uuid, the current
     * time of the SDK clock (seconds), the account and device state, the client version and
     * platform. Reachable as functions (`EventDefaults.uuid()`), as getters
     * (`EventDefaults.getUuid()`) and as properties (`EventDefaults.uuid`).
     */
    object EventDefaults {
        /**
         * Each call generates a new random UUID, so reading uuid twice, by any of the names below,
         * gives two different ids.
         */
        fun uuid(): String = generateUuid()
        /**
         * The Monitor's mark is read on each call, so the value is taken when it is read, not when
         * the event was created.
         */
        fun timestamp(): Long = Monitor.HOLDER.getInstance(appContext()).mark
        fun userId(): String = getEventUserId()
        fun appState(): Int = getProcessStatus()
        fun deviceType(): String = getDeviceModel()
        fun deviceTypeAsEnum(): String = getDeviceModel()
        fun os(): String = getOsVersion()
        fun operatingSystem(): String = getOsVersion()
        fun bearer(): Int = getConnectionType()
        /**
         * Qualified with ClientEvent because the getDeviceId() declared in this object would
         * otherwise be chosen and call deviceId() back, recursing without end.
         */
        fun deviceId(): String = ClientEvent.getDeviceId()
        fun externalDeviceId(): String? = getAccountId()
        /**
         * Read straight from the data store, the same values as ClientEvent.getStorageBytes and
         * getQuota.
         */
        fun deviceCreated(): Long = DownloadManager.Companion.getInstance(appContext()).dataStore.deviceCreated
        fun userCreated(): Long = DownloadManager.Companion.getInstance(appContext()).dataStore.userCreated
        fun clientVersion(): String = SdkConfig.getVersionName(appContext())
        fun platform(): Int = getPlatformType()
        fun newUuid(): String = generateUuid()
        fun currentTimestamp(): Long = timestamp()

        /**
         * Each default-prefixed name forwards to the base function above and gives the same value.
         */
        fun defaultUuid(): String = uuid()
        fun defaultTimestamp(): Long = timestamp()
        fun defaultUserId(): String = userId()
        fun defaultAppState(): Int = appState()
        fun defaultDeviceType(): String = deviceType()
        fun defaultOs(): String = os()
        fun defaultBearer(): Int = bearer()
        fun defaultDeviceId(): String = deviceId()
        fun defaultExternalDeviceId(): String? = externalDeviceId()
        fun defaultDeviceCreated(): Long = deviceCreated()
        fun defaultUserCreated(): Long = userCreated()
        fun defaultClientVersion(): String = clientVersion()
        fun defaultPlatform(): Int = platform()

        /**
         * JvmName moves these functions to names like uuidValue on the JVM, because the properties
         * below already compile to getUuid() and the like; from Kotlin they are still called
         * getUuid().
         */
        @JvmName("uuidValue") fun getUuid(): String = uuid()
        @JvmName("timestampValue") fun getTimestamp(): Long = timestamp()
        @JvmName("userIdValue") fun getUserId(): String = userId()
        @JvmName("appStateValue") fun getAppState(): Int = appState()
        @JvmName("deviceTypeValue") fun getDeviceType(): String = deviceType()
        @JvmName("osValue") fun getOs(): String = os()
        @JvmName("bearerValue") fun getBearer(): Int = bearer()
        @JvmName("deviceIdValue") fun getDeviceId(): String = deviceId()
        @JvmName("externalDeviceIdValue") fun getExternalDeviceId(): String? = externalDeviceId()
        @JvmName("deviceCreatedValue") fun getDeviceCreated(): Long = deviceCreated()
        @JvmName("userCreatedValue") fun getUserCreated(): Long = userCreated()
        @JvmName("clientVersionValue") fun getClientVersion(): String = clientVersion()
        @JvmName("platformValue") fun getPlatform(): Int = platform()

        /**
         * Each property recomputes on every read; uuid in particular yields a fresh id each time.
         */
        val uuid: String get() = uuid()
        val timestamp: Long get() = timestamp()
        val userId: String get() = userId()
        val appState: Int get() = appState()
        val deviceType: String get() = deviceType()
        val os: String get() = os()
        val bearer: Int get() = bearer()
        val deviceId: String get() = deviceId()
        val externalDeviceId: String? get() = externalDeviceId()
        val deviceCreated: Long get() = deviceCreated()
        val userCreated: Long get() = userCreated()
        val clientVersion: String get() = clientVersion()
        val platform: Int get() = platform()

        /** A pelvara flag as sent in events: 1, or null (left out) when false or unknown. */
        fun pelvara(flag: Boolean?): Int? = toNullableInt(flag)
        /**
         * toPelvaRa is an alias of pelvara with the same result.
         */
        fun toPelvaRa(flag: Boolean?): Int? = toNullableInt(flag)

        /**
         * Every context this object needs comes from CacheManager's instance.
         */
        private fun appContext() = CacheManager.getInstance().context
    }

    /**
     * The device and account state as properties, for events that read their defaults from it.
     */
    object environment {
        /**
         * The same values as the companion functions, recomputed on every property read.
         */
        val startTime: Long get() = getStartTime()
        val eventUserId: String get() = getEventUserId()
        val processStatus: Int get() = getProcessStatus()
        val deviceModel: String get() = getDeviceModel()
        val osVersion: String get() = getOsVersion()
        val connectionCode: Int get() = getConnectionCode()
        val sessionId: String get() = getSessionId()
        val accountId: String? get() = getAccountId()
        val storageBytes: Long get() = getStorageBytes()
        val quota: Long get() = getQuota()
        val appInfo: String get() = getAppInfo()
        val platformType: Int get() = getPlatformType()
        /**
         * The calls are qualified so they reach the companion functions; unqualified, each would
         * call itself.
         */
        fun generateUuid(): String = ClientEvent.generateUuid()
        fun toNullableInt(value: Boolean?): Int? = ClientEvent.toNullableInt(value)
    }
}
