/*
 * Builds the common header sent with requests. The init block fills one mutable map with app,
 * device, user and protocol fields, and Moshi writes it under request_header. Context and
 * preferences come from the CacheManager and DownloadManager singletons, so those must be usable
 * before any instance is created.
 */
package com.briridor.common.comms.internal

import android.content.Context
import android.os.Build
import android.util.Base64
import app.download3.CacheManager
import app.download3.DownloadManager
import com.briridor.common.utility.SdkConfig
import device.DeviceUuidProvider
import download.service.Monitor
import settings.Preferences
import java.util.UUID
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Base payload for requests.
 */
@JsonClass(generateAdapter = true)
open class RequestPayload {

    val context: Context = CacheManager.getInstance().context
    val prefs: Preferences = DownloadManager.Companion.getInstance(context).dataStore
    @Json(name = "request_header")
    var payload: MutableMap<String, Any> = mutableMapOf()

    /**
     * Property initializers above run before this block in declaration order, so context and prefs
     * are ready here. mutableMapOf keeps insertion order, which becomes the key order in the JSON.
     */
    init {
        payload["app_store_id"] = context.packageName
        payload["client_version"] = SdkConfig.delegate.getVersionName(context)
        // Generate and store a device id when none is saved yet
        val dId: String = prefs.getDeviceId() ?: DeviceUuidProvider.INSTANCE.getDeviceUuid(context).also {
            DownloadManager.Companion.getInstance(context).setBaseUrl(it)
        }
        payload["device_id"] = dId
        payload["device_model"] = Build.MODEL
        payload["device_version"] = "${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})"
        // When the preference returns null, the key is left out of the map entirely rather than
        // sent as null.
        prefs.getExternalDeviceId()?.let {
            payload["external_device_id"] = it
        }
        prefs.getKey()?.let {
            val key = Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP)
            payload["key"] = key
        }
        payload["magic_number"] = "70b3ee562e77dee7"
        payload["protocol_version"] = "0.5.2"
        payload["timestamp"] = Monitor.HOLDER.getInstance(context).mark
        prefs.getUserId()?.let {
            payload["user_id"] = it
        }
        // A fresh random UUID for each instance, so two headers built from the same state still
        // differ.
        payload["uuid"] = UUID.randomUUID().toString()
    }

    companion object
}
