package com.briridor.common.data.events.serialized

import events.FastPlayEvent as PelvaRaEvent
import com.squareup.moshi.Json as g_2
import com.squareup.moshi.JsonClass as i_2

/**
 * An Event indicating that a PelvaRa Item has been initiated.
 */
@i_2(generateAdapter = true)
data class PelvaraInitiatedEvent(
    @g_2(name = "asset_id")
    val assetId: String,
    @g_2(name = "asset_uuid")
    override val assetUuid: String?,
    @g_2(name = "downloaded_pelvara_bytes")
    val downloadedPelvaraBytes: Long,
    @g_2(name = "downloaded_pelvara_seg")
    val downloadedPelvaraSeg: Long,
    @g_2(name = "drm_status")
    val drmStatus: Int,
    @g_2(name = "expected_pelvara_bytes")
    val expectedPelvaraBytes: Long,
    @g_2(name = "filled_pelvara_bytes")
    val filledPelvaraBytes: Long,
    @g_2(name = "filled_pelvara_seg")
    val filledPelvaraSeg: Long,
    @g_2(name = "play_manifest_hash")
    val playManifestHash: String,
    @g_2(name = "play_manifest_url")
    val playManifestUrl: String,
    @g_2(name = "total_pelvara_seg")
    val totalPelvaraSeg: Long,

    @g_2(name = "event")
    override val event: Int = 107,
    @Transient
    override val name: String = "pelvara_initiated",

    // Global parameters
    @g_2(name = "uuid")
    override val uuid: String = ClientEvent.defaultUuid(),
    @g_2(name = "timestamp")
    override val timestamp: Long = ClientEvent.defaultTimestamp(),
    @g_2(name = "user_id")
    override val userId: String = ClientEvent.defaultUserId(),
    @g_2(name = "application_state")
    override val appState: Int = ClientEvent.defaultAppState(),
    @g_2(name = "device_type")
    override val deviceType: String = ClientEvent.defaultDeviceType(),
    @g_2(name = "operating_system")
    override val os: String = ClientEvent.defaultOs(),
    @g_2(name = "bearer")
    override val bearer: Int = ClientEvent.defaultBearer(),

    @g_2(name = "device_id")
    override val deviceId: String = ClientEvent.defaultDeviceId(),
    @g_2(name = "external_device_id")
    override val externalDeviceId: String? = ClientEvent.defaultExternalDeviceId(),
    @g_2(name = "device_created")
    override val deviceCreated: Long = ClientEvent.defaultDeviceCreated(),
    @g_2(name = "user_created")
    override val userCreated: Long = ClientEvent.defaultUserCreated(),
    @g_2(name = "client_version")
    override val clientVersion: String = ClientEvent.defaultClientVersion(),
    @g_2(name = "platform")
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
