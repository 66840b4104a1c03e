package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Serialized event recorded when a download starts. Values that are not given default to
 * those supplied by [EventDefaults].
 */

@JsonClass(generateAdapter = true)
data class DownloadStartEvent (

    /* The asset ID. */
    @Json(name=("asset_id"))
    val assetId : String,
    /* The asset UUID. */
    @Json(name=("asset_uuid"))
    override val assetUuid : String?,

    /* The event code. */
    @Json(name=("event"))
    override val event : Int = 4,
    /* The event name; not serialized. */
    @Transient
    override val name : String = "download_start",
    @Json(name=("uuid"))
    override val uuid : String = EventDefaults.uuid(),
    @Json(name=("timestamp"))
    override val timestamp : Long = EventDefaults.timestamp(),
    @Json(name=("user_id"))
    override val userId : String = EventDefaults.userId(),
    @Json(name=("application_state"))
    override val appState : Int = EventDefaults.appState(),
    @Json(name=("device_type"))
    override val deviceType : String = EventDefaults.deviceTypeAsEnum(),
    @Json(name=("operating_system"))
    override val os : String = EventDefaults.os(),
    /* The network connection bearer type. */
    @Json(name=("bearer"))
    override val bearer : Int = EventDefaults.bearer(),
    @Json(name=("device_id"))
    override val deviceId : String = EventDefaults.deviceId(),
    @Json(name=("external_device_id"))
    override val externalDeviceId : String? = EventDefaults.externalDeviceId(),
    @Json(name=("device_created"))
    override val deviceCreated : Long = EventDefaults.deviceCreated(),
    @Json(name=("user_created"))
    override val userCreated : Long = EventDefaults.userCreated(),
    @Json(name=("client_version"))
    override val clientVersion : String = EventDefaults.clientVersion(),
    @Json(name=("platform"))
    override val platform : Int = EventDefaults.platform()

) : ClientEvent()
