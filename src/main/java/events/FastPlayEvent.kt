package events

import app.download3.DownloadStore

/**
 * Figures of a PelvaRa (fast-play) segment reported with a pelvara-initiated event: bytes and
 * segments downloaded, filled and expected, the download state of the segment, and the play
 * manifest's hash and url. PelvaRaEventTracker builds it; PelvaraInitiatedEvent copies it.
 */
internal data class FastPlayEvent(
    val downloadedPelvaraBytes: Long,
    val downloadedPelvaraSeg: Long,
    val drmStatus: DownloadStore.DownloadState,
    val expectedPelvaraBytes: Long,
    val filledPelvaraBytes: Long,
    val filledPelvaraSeg: Long,
    val playManifestHash: String,
    val playManifestUrl: String,
    val totalPelvaraSeg: Long
)
