package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Event to report statistics related to refreshing the ad manifest on a
 * downloaded asset.
 */
@JsonClass(generateAdapter = true)
data class AdsRefreshEvent internal constructor(
        // data for this event
        @Json(name = "asset_id") val assetId: String,
        @Json(name = "asset_uuid") override val assetUuid: String?,
        // the ad provider
        @Json(name = "ads_provider") val adsProvider: Int,
        @Json(name = "ads_refresh_status") val adsRefreshStatus: Int,
        // how long the manifest refresh call took
        @Json(name = "ads_refresh_duration_seconds") val adsRefreshDurationSeconds: Double,
        // how many media files were handled on manifest refresh
        @Json(name = "ads_refresh_media_count") val adsRefreshMediaCount: Int,
        // common fields
        @Json(name = "event") override val event: Int = 111,
        // friendly name, not serialized
        @Transient override val name: String = "ads_download_refresh",
        @Json(name = "uuid") override val uuid: String = ClientEvent.uuid(),
        @Json(name = "timestamp") override val timestamp: Long = ClientEvent.timestamp(),
        @Json(name = "user_id") override val userId: String = ClientEvent.userId(),
        @Json(name = "application_state") override val appState: Int = ClientEvent.appState(),
        @Json(name = "device_type") override val deviceType: String = ClientEvent.deviceType(),
        @Json(name = "operating_system") override val os: String = ClientEvent.os(),
        @Json(name = "bearer") override val bearer: Int = ClientEvent.bearer(),
        @Json(name = "device_id") override val deviceId: String = ClientEvent.deviceId(),
        @Json(name = "external_device_id") override val externalDeviceId: String? = ClientEvent.externalDeviceId(),
        @Json(name = "device_created") override val deviceCreated: Long = ClientEvent.deviceCreated(),
        @Json(name = "user_created") override val userCreated: Long = ClientEvent.userCreated(),
        @Json(name = "client_version") override val clientVersion: String = ClientEvent.clientVersion(),
        @Json(name = "platform") override val platform: Int = ClientEvent.platform()
) : ClientEvent() {
    // Even though it is empty, declaring the companion lets extension functions on
    // AdsRefreshEvent.Companion be called on the type name itself. The constructor is internal, so
    // only code in this module can build these events. Each ClientEvent default, such as uuid and
    // timestamp, is evaluated on every constructor call that omits it, so two events built this
    // way never share those values.
    companion object
}
