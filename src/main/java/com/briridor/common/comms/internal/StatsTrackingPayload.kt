/*
 * Builds the header for stats tracking requests from the same singleton-backed context and
 * preferences as RequestPayload, but with fewer fields: there is no app_store_id and no
 * per-instance uuid. The key comes from the manifest helper's public key instead of preferences.
 * Field initializers run before the init block, and map insertion order sets the JSON key order,
 * so timestamp is written first.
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
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class StatsTrackingPayload {

    val context: Context = CacheManager.getInstance().context
    val prefs: Preferences = DownloadManager.Companion.getInstance(context).dataStore
    @Json(name = "request_header")
    var payload: MutableMap<String, Any> = mutableMapOf()

    init {

        payload["timestamp"] = Monitor.HOLDER.getInstance(context).mark

        // Generate and store a device id when none is saved yet
        val dId: String = prefs.getDeviceId() ?: DeviceUuidProvider.INSTANCE.getDeviceUuid(context).also {
            DownloadManager.Companion.getInstance(context).setBaseUrl(it)
        }
        payload["device_id"] = dId

        prefs.getUserId()?.let {
            payload["user_id"] = it
        }

        prefs.getExternalDeviceId()?.let {
            payload["external_device_id"] = it
        }
        // Skipped when manifestHelper or its publicKey is null. The key string's bytes are Base64
        // encoded with NO_WRAP so no line breaks enter the header.
        SdkConfig.delegate.manifestHelper?.publicKey?.let {
            val key = Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP)
            payload["key"] = key
        }

        payload["client_version"] = SdkConfig.delegate.getVersionName(context)
        payload["protocol_version"] = "0.5.2"
        payload["device_version"] = "${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})"
        payload["device_model"] = Build.MODEL
        payload["magic_number"] = "70b3ee562e77dee7"
    }
    companion object
}
