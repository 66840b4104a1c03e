/*
 * Models a finished asset download as a client event that Moshi turns into JSON. Callers must pass
 * the asset id, asset UUID, current size, duration and elapsed download figure. All other
 * properties have defaults, most of them read from ClientEvent helpers when the object is built,
 * so each instance records the user, device and app state at that moment.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DownloadCompleteEvent(
    @Json(name = "asset_id")
    val assetId: String,
    @Json(name = "asset_uuid")
    override val assetUuid: String?,
    @Json(name = "current_size")
    val currentSize: Long,
    @Json(name = "asset_duration")
    val assetDuration: Double,
    @Json(name = "download_elapse")
    val downloadElapse: Int,
    @Json(name = "event")
    override val event: Int = 5,
    // Not serialized; identifies the event type locally.
    @Transient
    override val name: String = "download_complete",
    @Json(name = "uuid")
    override val uuid: String = ClientEvent.newUuid(),
    @Json(name = "timestamp")
    override val timestamp: Long = ClientEvent.currentTimestamp(),
    @Json(name = "user_id")
    override val userId: String = ClientEvent.currentUserId(),
    @Json(name = "application_state")
    override val appState: Int = ClientEvent.currentAppState(),
    @Json(name = "device_type")
    override val deviceType: String = ClientEvent.currentDeviceType(),
    @Json(name = "operating_system")
    override val os: String = ClientEvent.currentOs(),
    @Json(name = "bearer")
    override val bearer: Int = ClientEvent.currentBearer(),
    @Json(name = "device_id")
    override val deviceId: String = ClientEvent.currentDeviceId(),
    @Json(name = "external_device_id")
    override val externalDeviceId: String? = ClientEvent.currentExternalDeviceId(),
    @Json(name = "device_created")
    override val deviceCreated: Long = ClientEvent.currentDeviceCreated(),
    @Json(name = "user_created")
    override val userCreated: Long = ClientEvent.currentUserCreated(),
    @Json(name = "client_version")
    override val clientVersion: String = ClientEvent.currentClientVersion(),
    @Json(name = "platform")
    override val platform: Int = ClientEvent.currentPlatform(),
    ) : ClientEvent()
