/*
 * A serializable client event that carries its own asset id and a nullable asset uuid, with event
 * code 8 and every other field filled from ClientEvent. Default argument expressions run at each
 * construction that omits them, so a caller that passes only the asset fields gets the ClientEvent
 * values current at that moment. The generated MaxErrorResetEventJsonAdapter maps each property to
 * the snake_case key in its @Json annotation.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MaxErrorResetEvent (
    @Json(name = "asset_id")
    val assetId: String,
    @Json(name = "asset_uuid")
    override val assetUuid: String?,
    @Json(name = "event")
    override val event: Int = 8,
    @Transient
    override val name: String = "max_error_reset",
    @Json(name = "uuid")
    override val uuid: String = ClientEvent.uuid,
    @Json(name = "timestamp")
    override val timestamp: Long = ClientEvent.uptime,
    @Json(name = "user_id")
    override val userId: String = ClientEvent.userId,
    @Json(name = "application_state")
    override val appState: Int = ClientEvent.processState,
    @Json(name = "device_type")
    override val deviceType: String = ClientEvent.deviceName,
    @Json(name = "operating_system")
    override val os: String = ClientEvent.os,
    @Json(name = "bearer")
    override val bearer: Int = ClientEvent.networkType,
    @Json(name = "device_id")
    override val deviceId: String = ClientEvent.deviceId,
    @Json(name = "external_device_id")
    override val externalDeviceId: String? = ClientEvent.externalDeviceId,
    @Json(name = "device_created")
    override val deviceCreated: Long = ClientEvent.deviceCreated,
    @Json(name = "user_created")
    override val userCreated: Long = ClientEvent.userCreated,
    @Json(name = "client_version")
    override val clientVersion: String = ClientEvent.clientVersion,
    @Json(name = "platform")
    override val platform: Int = ClientEvent.platform
): ClientEvent()
