package com.briridor.common.data.events.serialized

import events.FastPlayEvent as PelvaRaEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An Event indicating that a PelvaRa Item has been initiated.
 */
@JsonClass(generateAdapter = true)
data class PelvaraInitiatedEvent(
    @Json(name = "asset_id")
    val assetId: String,
    @Json(name = "asset_uuid")
    override val assetUuid: String?,
    @Json(name = "downloaded_pelvara_bytes")
    val downloadedPelvaraBytes: Long,
    @Json(name = "downloaded_pelvara_seg")
    val downloadedPelvaraSeg: Long,
    @Json(name = "drm_status")
    val drmStatus: Int,
    @Json(name = "expected_pelvara_bytes")
    val expectedPelvaraBytes: Long,
    @Json(name = "filled_pelvara_bytes")
    val filledPelvaraBytes: Long,
    @Json(name = "filled_pelvara_seg")
    val filledPelvaraSeg: Long,
    @Json(name = "play_manifest_hash")
    val playManifestHash: String,
    @Json(name = "play_manifest_url")
    val playManifestUrl: String,
    @Json(name = "total_pelvara_seg")
    val totalPelvaraSeg: Long,

    @Json(name = "event")
    override val event: Int = 107,
    @Transient
    override val name: String = "pelvara_initiated",

    // Global parameters
    @Json(name = "uuid")
    override val uuid: String = ClientEvent.defaultUuid(),
    @Json(name = "timestamp")
    override val timestamp: Long = ClientEvent.defaultTimestamp(),
    @Json(name = "user_id")
    override val userId: String = ClientEvent.defaultUserId(),
    @Json(name = "application_state")
    override val appState: Int = ClientEvent.defaultAppState(),
    @Json(name = "device_type")
    override val deviceType: String = ClientEvent.defaultDeviceType(),
    @Json(name = "operating_system")
    override val os: String = ClientEvent.defaultOs(),
    @Json(name = "bearer")
    override val bearer: Int = ClientEvent.defaultBearer(),

    @Json(name = "device_id")
    override val deviceId: String = ClientEvent.defaultDeviceId(),
    @Json(name = "external_device_id")
    override val externalDeviceId: String? = ClientEvent.defaultExternalDeviceId(),
    @Json(name = "device_created")
    override val deviceCreated: Long = ClientEvent.defaultDeviceCreated(),
    @Json(name = "user_created")
    override val userCreated: Long = ClientEvent.defaultUserCreated(),
    @Json(name = "client_version")
    override val clientVersion: String = ClientEvent.defaultClientVersion(),
    @Json(name = "platform")
    override val platform: Int = ClientEvent.defaultPlatform()
) : ClientEvent() {

    // Builds the event from a PelvaRaEvent by copying its fields, storing drmStatus as its Int
    // value. Every parameter not passed here takes its default: event 107, name
    // "pelvara_initiated", and the global fields from the ClientEvent default functions, which
    // are called anew each time this constructor runs. The arguments are positional and must keep
    // the primary constructor's order. Several adjacent parameters are Long, so swapping two of
    // them, such as the byte and segment counts, would still compile but record wrong values.
    internal constructor(
        assetId: String,
        assetUuid: String?,
        data: PelvaRaEvent
    ) : this(
        assetId,
        assetUuid,
        data.downloadedPelvaraBytes,
        data.downloadedPelvaraSeg,
        data.drmStatus.value,
        data.expectedPelvaraBytes,
        data.filledPelvaraBytes,
        data.filledPelvaraSeg,
        data.playManifestHash,
        data.playManifestUrl,
        data.totalPelvaraSeg
    )
}
