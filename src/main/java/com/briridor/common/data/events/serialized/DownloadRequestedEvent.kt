/*
 * Describes a download-requested analytics event as a data class that Moshi turns into JSON and
 * back, with each property stored under its snake_case key. Asset fields come from the caller or
 * from the internal constructor, which reads them from a BitrateEvent. The client fields it
 * overrides from ClientEvent fill themselves from the default*() functions when no value is
 * passed. Kotlin evaluates default arguments on each construction, so every new instance calls
 * those functions again, for example for its uuid and timestamp, unless the caller supplies the
 * values. The generated adapter writes every property except name.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import events.BitrateEvent

@JsonClass(generateAdapter = true)
data class DownloadRequestedEvent(
    @Json(name = "asset_id")
    val assetId: String,
    @Json(name = "asset_uuid")
    override val assetUuid: String?,
    @Json(name = "ads_required")
    val adsRequired: Int,
    @Json(name = "ads_provider")
    val adsProvider: Int,
    @Json(name = "asset_audio_languages")
    val assetAudioLanguages: String,
    @Json(name = "asset_audio_codecs")
    val assetAudioCodecs: String,
    @Json(name = "asset_cc_languages")
    val assetCCLanguages: String,
    @Json(name = "asset_create_reason")
    val assetCreateReason: Int,
    @Json(name = "asset_expiry_date")
    val assetExpiryDate: Long? = null,
    @Json(name = "asset_expiry_after_download")
    val assetExpiryAfterDownload: Long? = null,
    @Json(name = "asset_expiry_after_play")
    val assetExpiryAfterPlay: Long? = null,
    @Json(name = "asset_manifest_file_url")
    val assetManifestFileUrl: String,
    @Json(name = "asset_protection_type")
    val assetProtectionType: Int,
    @Json(name = "asset_request_audio_bitrate")
    val assetRequestAudioBitrate: Long? = null,
    @Json(name = "asset_request_video_bitrate")
    val assetRequestVideoBitrate: Long,
    @Json(name = "asset_selected_audio_bitrate")
    val assetSelectedAudioBitrate: Long? = null,
    @Json(name = "asset_selected_video_bitrate")
    val assetSelectedVideoBitrate: Long? = null,
    @Json(name = "asset_selected_video_bitrate_selection_type")
    val assetSelectedVideoBitrateSelectionType: Int?,
    @Json(name = "asset_type")
    val assetType: Int,
    @Json(name = "asset_resolutions")
    val assetResolutions: String? = null,
    @Json(name = "asset_selected_resolution")
    val assetSelectedResolution: String,
    @Json(name = "asset_pelvara")
    val assetPelvara: Int,
    @Json(name = "event")
    override val event: Int = 101,
    @Transient
    override val name: String = "download_requested",

    @Json(name = "uuid")
    override val uuid: String = defaultUuid(),
    @Json(name = "timestamp")
    override val timestamp: Long = defaultTimestamp(),
    @Json(name = "user_id")
    override val userId: String = defaultUserId(),
    @Json(name = "application_state")
    override val appState: Int = defaultAppState(),
    @Json(name = "device_type")
    override val deviceType: String = defaultDeviceType(),
    @Json(name = "operating_system")
    override val os: String = defaultOperatingSystem(),
    @Json(name = "bearer")
    override val bearer: Int = defaultBearer(),
    @Json(name = "device_id")
    override val deviceId: String = defaultDeviceId(),
    @Json(name = "external_device_id")
    override val externalDeviceId: String? = defaultExternalDeviceId(),
    @Json(name = "device_created")
    override val deviceCreated: Long = defaultDeviceCreated(),
    @Json(name = "user_created")
    override val userCreated: Long = defaultUserCreated(),
    @Json(name = "client_version")
    override val clientVersion: String = defaultClientVersion(),
    @Json(name = "platform")
    override val platform: Int = defaultPlatform()
) : ClientEvent() {

    // Builds the event from a BitrateEvent. Booleans go through booleanToInt and enum-like
    // fields through .value, so every flag and type is sent as an Int. The selection type is sent
    // only when selectedVideoBitrate is non-null and is null otherwise, so a type never appears
    // without a selected bitrate. All shared client fields take their defaults here.
    internal constructor(assetId: String, assetUuid: String?, downloadRequestedEventData: BitrateEvent) : this(
        assetId = assetId,
        assetUuid = assetUuid,
        adsRequired = booleanToInt(downloadRequestedEventData.adsRequired),
        adsProvider = downloadRequestedEventData.adsProvider.value,
        assetAudioLanguages = downloadRequestedEventData.audioLanguages,
        assetAudioCodecs = downloadRequestedEventData.audioCodecs,
        assetCCLanguages = downloadRequestedEventData.ccLanguages,
        assetCreateReason = downloadRequestedEventData.createReason.value,
        assetExpiryDate = downloadRequestedEventData.expiryDate,
        assetExpiryAfterDownload = downloadRequestedEventData.expiryAfterDownload,
        assetExpiryAfterPlay = downloadRequestedEventData.expiryAfterPlay,
        assetManifestFileUrl = downloadRequestedEventData.manifestFileUrl,
        assetProtectionType = downloadRequestedEventData.protectionType.value,
        assetRequestAudioBitrate = downloadRequestedEventData.requestAudioBitrate,
        assetRequestVideoBitrate = downloadRequestedEventData.requestVideoBitrate,
        assetSelectedAudioBitrate = downloadRequestedEventData.selectedAudioBitrate,
        assetSelectedVideoBitrate = downloadRequestedEventData.selectedVideoBitrate,
        assetSelectedVideoBitrateSelectionType = downloadRequestedEventData.selectedVideoBitrate?.let { downloadRequestedEventData.selectedVideoBitrateSelectionType.value },
        assetType = downloadRequestedEventData.assetType.value,
        assetResolutions = downloadRequestedEventData.resolutions,
        assetSelectedResolution = downloadRequestedEventData.selectedResolution,
        assetPelvara = booleanToInt(downloadRequestedEventData.pelvara)
    )
}
