/*
 * Describes the payload recorded when media playback stops: the played asset's id and optional
 * UUID, a played value, and the common client-event fields it overrides from ClientEvent. Moshi
 * code generation is requested, and the JSON key of each property comes from its @Json annotation,
 * which PlayStopEventJsonAdapter mirrors.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Event sent when audio/video content playback stops
 *
 */
@JsonClass(
    generateAdapter = true)
internal data class PlayStopEvent(
    @Json(name = "asset_id") val assetId: String,
    @Json(name = "asset_uuid") override val assetUuid : String?,
    @Json(name = "played") val played: Long,
    @Json(name = "event") override val event: Int = 12,
    @Transient override val name: String = "play_stop",
    @Json(name = "uuid") override val uuid: String = ClientEvent.EventDefaults.getUuid(),
    @Json(name = "timestamp") override val timestamp: Long = ClientEvent.EventDefaults.getTimestamp(),
    @Json(name = "user_id") override val userId: String = ClientEvent.EventDefaults.getUserId(),
    @Json(name = "application_state") override val appState: Int = ClientEvent.EventDefaults.getAppState(),
    @Json(name = "device_type") override val deviceType: String = ClientEvent.EventDefaults.getDeviceType(),
    @Json(name = "operating_system") override val os: String = ClientEvent.EventDefaults.getOs(),
    @Json(name = "bearer") override val bearer: Int =ClientEvent.EventDefaults.getBearer(),
    @Json(name = "device_id") override val deviceId: String = ClientEvent.EventDefaults.getDeviceId(),
    @Json(name = "external_device_id") override val externalDeviceId: String? = ClientEvent.EventDefaults.getExternalDeviceId(),
    @Json(name = "device_created") override val deviceCreated: Long = ClientEvent.EventDefaults.getDeviceCreated(),
    @Json(name = "user_created") override val userCreated: Long = ClientEvent.EventDefaults.getUserCreated(),
    @Json(name = "client_version") override val clientVersion: String = ClientEvent.EventDefaults.getClientVersion(),
    @Json(name = "platform") override val platform: Int = ClientEvent.EventDefaults.getPlatform()
) : ClientEvent() {

    companion object {}
}
