package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json as g_2
import com.squareup.moshi.JsonClass as i_2

@i_2(generateAdapter = true)

public data class AssetExpireEvent(
    @g_2(name = "asset_id") val assetId: String,
    @g_2(name = "asset_uuid") override val assetUuid: String?,
    @g_2(name = "event") override val event: Int = 10,
    @Transient override val name: String = "asset_expire",
    @g_2(name = "uuid") override val uuid: String = ClientEvent.uuid(),
    @g_2(name = "timestamp") override val timestamp: Long = ClientEvent.timestamp(),
    @g_2(name = "user_id") override val userId: String = ClientEvent.userId(),
    @g_2(name = "application_state") override val appState: Int = ClientEvent.appState(),
    @g_2(name = "device_type") override val deviceType: String = ClientEvent.deviceType(),
    @g_2(name = "operating_system") override val os: String = ClientEvent.os(),
    @g_2(name = "bearer") override val bearer: Int = ClientEvent.bearer(),
    @g_2(name = "device_id") override val deviceId: String = ClientEvent.deviceId(),
    @g_2(name = "external_device_id") override val externalDeviceId: String? = ClientEvent.externalDeviceId(),
    @g_2(name = "device_created") override val deviceCreated: Long = ClientEvent.deviceCreated(),
    @g_2(name = "user_created") override val userCreated: Long = ClientEvent.userCreated(),
    @g_2(name = "client_version") override val clientVersion: String = ClientEvent.clientVersion(),
    @g_2(name = "platform") override val platform: Int = ClientEvent.platform()
) : ClientEvent() {

    /**
     * These overrides store nothing and add no JSON keys; each returns another property of this
     * same event.
     */
    override val deviceName : String?
        get() { return uuid }

    override val appVersion: String
        get() { return clientVersion }

    override val platformCode: Int
        get() { return platform }

    override val processState: Int
        get() { return appState }

    override val networkType: Int
        get() { return bearer }

    override val uptime: Long
        get() { return timestamp }
}
