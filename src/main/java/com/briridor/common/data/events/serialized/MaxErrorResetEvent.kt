package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json as g_2
import com.squareup.moshi.JsonClass as i_2

/**
 * Event code 8 and name "max_error_reset" are fixed defaults. Because name is transient, the
 * adapter never reads or writes it. The other defaults are read from ClientEvent each time the
 * constructor runs, including when a JSON field is missing.
 */
@i_2(generateAdapter = true)
data class MaxErrorResetEvent (
    @g_2(name = "asset_id")
    val assetId: String,
    @g_2(name = "asset_uuid")
    override val assetUuid: String?,
    @g_2(name = "event")
    override val event: Int = 8,
    @Transient
    override val name: String = "max_error_reset",
    @g_2(name = "uuid")
    override val uuid: String = ClientEvent.uuid,
    @g_2(name = "timestamp")
    override val timestamp: Long = ClientEvent.uptime,
    @g_2(name = "user_id")
    override val userId: String = ClientEvent.userId,
    @g_2(name = "application_state")
    override val appState: Int = ClientEvent.processState,
    @g_2(name = "device_type")
    override val deviceType: String = ClientEvent.deviceName,
    @g_2(name = "operating_system")
    override val os: String = ClientEvent.os,
    @g_2(name = "bearer")
    override val bearer: Int = ClientEvent.networkType,
    @g_2(name = "device_id")
    override val deviceId: String = ClientEvent.deviceId,
    @g_2(name = "external_device_id")
    override val externalDeviceId: String? = ClientEvent.externalDeviceId,
    @g_2(name = "device_created")
    override val deviceCreated: Long = ClientEvent.deviceCreated,
    @g_2(name = "user_created")
    override val userCreated: Long = ClientEvent.userCreated,
    @g_2(name = "client_version")
    override val clientVersion: String = ClientEvent.clientVersion,
    @g_2(name = "platform")
    override val platform: Int = ClientEvent.platform
): ClientEvent()
