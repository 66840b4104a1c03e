package com.briridor.common.data.events.serialized

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.briridor.common.utility.Logger
import com.briridor.common.utility.SdkConfig
import com.squareup.moshi.Moshi
import device.DeviceUuidProvider
import download.service.Monitor
import app.download3.CacheManager
import sdk.DataManager
import java.util.UUID

/**
 * Base for serialized client events. Subclasses supply the per-event values, and the companion
 * reads shared device, app and account state from the `CacheManager` context.
 */
internal abstract class ClientEvent {
    abstract fun getDeviceName(): String
    abstract fun getAppVersion(): String
    abstract fun getPlatformCode(): Int
    abstract fun getUptime(): Long
    abstract fun getProcessState(): Int
    abstract fun getNetworkType(): Int
    open var userId: String? = null
    fun getProcessStateName() = when (getProcessState()) {
        0 -> "Background"
        1 -> "Active"
        else -> "Unknown"
    }

    fun getNetworkTypeName() = when (getNetworkType()) {
        0 -> "none"
        2 -> "wifi"
        1 -> "cellular"
        else -> "unknown"
    }

    fun <T> toJson(value: T): String {
        // The adapter comes from the runtime class of `value`, not from `T`. A null `value` throws
        // here.
        val adapter = moshi.adapter<T>(value!!::class.java)

        // indent the output for readability when debug logging is enabled
        return if (Logger.isLoggable(3))
            adapter.indent("  ").toJson(value)
        else
            adapter.toJson(value)
    }

    companion object {
        private val moshi: Moshi = Moshi.Builder().build()
        fun getMoshi() = moshi

        fun toInt(value: Boolean) = if (value) 1 else 0
        /**
         * Both false and null give null, so the field can be left out, not written as 0.
         */
        fun toNullableInt(value: Boolean?) = if (value == true) 1 else null
        fun generateUuid(): String = UUID.randomUUID().toString()
        fun getOsVersion() = "Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})"
        fun getProcessStatus(): Int = getForegroundStatus()
        fun getQuota() = DataManager.getInstance(CacheManager.instance.appContext).dataStore.quota
        fun getStorageBytes() = DataManager.getInstance(CacheManager.instance.appContext).dataStore.storageBytes
        fun getSessionId() = getDeviceId()
        fun getDeviceId(): String {
            val devId = DataManager.getInstance(CacheManager.instance.appContext).dataStore.deviceId
            // Falls back to the UUID from `DeviceUuidProvider` while the data store has no device
            // id.
            return if (devId != null) devId
            else {
                DeviceUuidProvider.getDeviceUuid(CacheManager.instance.appContext)
            }
        }

        fun getPlatformType() = 1
        fun getConnectionCode() = getConnectionType()
        fun getDeviceModel() = "Android(${Build.MODEL})"
        /**
         * A missing user id is sent as a fixed placeholder, never as null.
         */
        fun getEventUserId() = DataManager.getInstance(CacheManager.instance.appContext).dataStore.userId ?: "empty_event_user"

        /**
         * Returns 1 when a foreground process lists this package, 0 when none does, and -1 when
         * the process list is null or empty. These match `getProcessStateName`: 1 is "Active", 0
         * is "Background".
         */
        fun getForegroundStatus(): Int {
            val manager = CacheManager.instance.appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            var fg: Boolean? = null

            val appList = manager.runningAppProcesses
            if (appList != null && appList.size > 0) {
                fg = true

                /* Best we can do, check for any foreground processes from our package, then we're deemed to be in the foreground */
                for (processes in appList) {
                    if (processes.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (processPackage in processes.pkgList) {
                            if (processPackage == CacheManager.instance.appContext.packageName) {
                                fg = false
                            }
                        }
                    }
                }
            }
            return if (fg != null) {
                if (fg) 0
                else 1
            } else -1
        }

        /**
         * Returns 0 with no network, 1 on mobile and 2 on any other available network. These match
         * `getNetworkTypeName`.
         */
        fun getConnectionType(): Int {
            val context = CacheManager.instance.appContext
            val connectivityChecker = SdkConfig.ConnectivityChecker
            return when {
                connectivityChecker.isNetworkAvailable(context) -> if (connectivityChecker.isMobileConnected(context)) 1 else 2
                else -> 0
            }
        }

        fun getAppInfo(): String {
            val context = CacheManager.instance.appContext
            return SdkConfig.getAppInfo(context)
        }

        fun getStartTime(): Long {
            return Monitor.getInstance(CacheManager.instance.appContext).elapsed
        }

        fun getAccountId(): String? = DataManager.getInstance(CacheManager.instance.appContext).dataStore.accountId
    }
}
