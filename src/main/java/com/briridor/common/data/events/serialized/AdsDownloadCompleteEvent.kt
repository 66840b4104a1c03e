package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Client event for completed ad download.
 *
 * @property assetId The ID of completed asset
 * @property adsProvider The type of ads provider selected
 * @property adsTotalBytes The total bytes of the ad assets fetched for the download
 * @property adsTotalDurationSeconds The total duration in seconds of the approximate ads fetched for the download
 */
@JsonClass(generateAdapter = true)
data class AdsDownloadCompleteEvent(
    @Json(name = "asset_id") val assetId: String,
    @Json(name = "asset_uuid") override val assetUuid: String?,
    @Json(name = "ads_provider") val adsProvider: Int,
    @Json(name = "ads_total_size_in_bytes") val adsTotalBytes: Long,
    @Json(name = "ads_total_duration_seconds")val adsTotalDurationSeconds: Double,
    @Json(name = "event")  override val event: Int = 112,
    @Transient override val name: String = "ads_download_complete",
    @Json(name = "uuid")  override val uuid: String = ClientEvent.EventDefaults.uuid(),
    @Json(name = "timestamp")  override val timestamp: Long = ClientEvent.EventDefaults.timestamp(),
    @Json(name = "user_id")  override val userId: String = ClientEvent.EventDefaults.userId(),
    @Json(name = "application_state") override val appState: Int = ClientEvent.EventDefaults.appState(),
    @Json(name = "device_type") override val deviceType: String = ClientEvent.EventDefaults.deviceType(),
    @Json(name = "operating_system") override val os: String = ClientEvent.EventDefaults.os(),
    @Json(name = "bearer") override val bearer: Int = ClientEvent.EventDefaults.bearer(),
    @Json(name = "device_id") override val deviceId: String = ClientEvent.EventDefaults.deviceId(),
    @Json(name = "external_device_id") override val externalDeviceId: String? = ClientEvent.EventDefaults.externalDeviceId(),
    @Json(name = "device_created") override val deviceCreated: Long = ClientEvent.EventDefaults.deviceCreated(),
    @Json(name = "user_created") override val userCreated: Long = ClientEvent.EventDefaults.userCreated(),
    @Json(name = "client_version") override val clientVersion: String = ClientEvent.EventDefaults.clientVersion(),
    @Json(name = "platform") override val platform: Int = ClientEvent.EventDefaults.platform()
    ) : ClientEvent() {

    // The empty companion object lets extension functions and properties be declared on
    // AdsDownloadCompleteEvent.Companion and called through the class name, like static helpers.
    // Any such extensions stop compiling if it is removed. It adds no state and has no effect on
    // the JSON that Moshi reads or writes.
    companion object {}
}
