/*
 * Describes a play-start client event as an immutable record that Moshi can serialize. The caller
 * supplies the asset id, the optional asset UUID and ttff. Every other property defaults to the
 * event code 11, the name "play_start" or a value taken from EventDefaults at construction time.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter = true has Moshi use the generated PlayStartEventJsonAdapter for this class. The
 * adapter never reads or writes name, so decoded events always carry "play_start". Each
 * EventDefaults call runs only for the parameters a caller leaves out, and it runs again for every
 * new instance.
 */
@JsonClass(generateAdapter = true)
data class PlayStartEvent(
        @Json(name = "asset_id")
        val assetId: String,
        @Json(name = "asset_uuid")
        override val assetUuid: String?,
        @Json(name = "ttff")
        val ttff: Double,
        @Json(name = "event")
        override val event: Int = 11,
        @Transient
        override val name: String = "play_start",
        @Json(name = "uuid")
        override val uuid: String = EventDefaults.uuid(),
        @Json(name = "timestamp")
        override val timestamp: Long = EventDefaults.timestamp(),
        @Json(name = "user_id")
        override val userId: String = EventDefaults.userId(),
        @Json(name = "application_state")
        override val appState: Int = EventDefaults.appState(),
        @Json(name = "device_type")
        override val deviceType: String = EventDefaults.deviceType(),
        @Json(name = "operating_system")
        override val os: String = EventDefaults.os(),
        @Json(name = "bearer")
        override val bearer: Int = EventDefaults.bearer(),
        @Json(name = "device_id")
        override val deviceId: String = EventDefaults.deviceId(),
        @Json(name = "external_device_id")
        override val externalDeviceId: String? = EventDefaults.externalDeviceId(),
        @Json(name = "device_created")
        override val deviceCreated: Long = EventDefaults.deviceCreated(),
        @Json(name = "user_created")
        override val userCreated: Long = EventDefaults.userCreated(),
        @Json(name = "client_version")
        override val clientVersion: String = EventDefaults.clientVersion(),
        @Json(name = "platform")
        override val platform: Int = EventDefaults.platform()
) : ClientEvent()
