package events

import app.download3.DownloadStore

/**
 * What was asked for and chosen when an asset's download was requested: ads, languages and codecs,
 * why it was created, expiry, manifest url, protection, requested and selected bitrates and
 * resolutions, stream type and whether PelvaRa is on. DownloadRequestedEvent copies it.
 */
internal data class BitrateEvent(
    val adsRequired: Boolean,
    val adsProvider: DownloadStore.AdServerType,
    val audioLanguages: String,
    val audioCodecs: String,
    val ccLanguages: String,
    val createReason: DownloadStore.DownloadOrigin,
    val expiryDate: Long?,
    val expiryAfterDownload: Long?,
    val expiryAfterPlay: Long?,
    val manifestFileUrl: String,
    val protectionType: DownloadStore.DrmType,
    val requestAudioBitrate: Long?,
    val requestVideoBitrate: Long,
    val selectedAudioBitrate: Long?,
    val selectedVideoBitrate: Long?,
    val selectedVideoBitrateSelectionType: DownloadStore.BitrateType,
    val assetType: DownloadStore.StreamingFormat,
    val resolutions: String?,
    val selectedResolution: String,
    val pelvara: Boolean
)
