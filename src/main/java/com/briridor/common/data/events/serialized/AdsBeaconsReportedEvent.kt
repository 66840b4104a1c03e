package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json as g_2
import com.squareup.moshi.JsonClass as i_2

/**
 * Event carrying the reported ads beacons of an asset.
 */
@i_2(generateAdapter = true)
data class AdsBeaconsReportedEvent(

    @g_2(name = "asset_id")
    val assetId : String,

    @g_2(name = "asset_uuid")
    override val assetUuid : String?,

    @g_2(name = "ads_provider")
    val adsProvider : Int,

    @g_2(name="ads_beacons")
    val adsBeacons: List<AdsBeacons>,

    @g_2(name = "event")
    override val event : Int = 113,

    @Transient
    override val name : String = "ads_beacons_reported",

    @g_2(name = "uuid")
    override val uuid: String = ClientEvent.EventDefaults.defaultUuid(),

    @g_2(name = "timestamp")
    override val timestamp: Long = ClientEvent.EventDefaults.defaultTimestamp(),

    @g_2(name = "user_id")
    override val userId: String = ClientEvent.EventDefaults.defaultUserId(),

    @g_2(name = "application_state")
    override val appState: Int = ClientEvent.EventDefaults.defaultAppState(),

    @g_2(name = "device_type")
    override val deviceType: String = ClientEvent.EventDefaults.defaultDeviceType(),

    @g_2(name = "operating_system")
    override val os: String = ClientEvent.EventDefaults.defaultOs(),

    @g_2(name = "bearer")
    override val bearer: Int = ClientEvent.EventDefaults.defaultBearer(),

    @g_2(name = "device_id")
    override val deviceId: String = ClientEvent.EventDefaults.defaultDeviceId(),

    @g_2(name = "external_device_id")
    override val externalDeviceId: String? = ClientEvent.EventDefaults.defaultExternalDeviceId(),

    @g_2(name = "device_created")
    override val deviceCreated: Long = ClientEvent.EventDefaults.defaultDeviceCreated(),

    @g_2(name = "user_created")
    override val userCreated: Long = ClientEvent.EventDefaults.defaultUserCreated(),

    @g_2(name = "client_version")
    override val clientVersion: String = ClientEvent.EventDefaults.defaultClientVersion(),

    @g_2(name = "platform")
    override val platform: Int = ClientEvent.EventDefaults.defaultPlatform(),


    ) : ClientEvent() {

    // The event code defaults to 113. The name is @Transient and stays out of the JSON. All other
    // ClientEvent fields take their defaults from ClientEvent.EventDefaults, which are evaluated
    // again for each new instance unless passed in.
    companion object
}
