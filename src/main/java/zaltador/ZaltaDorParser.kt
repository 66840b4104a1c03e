package zaltador

import androidx.media3.exoplayer.dash.manifest.DashManifest

/**
 * Finds the ad breaks (and, for SCTE streams, the SCTE segments) of a parsed DASH manifest,
 * whose raw bytes are given too. The result is keyed "zaltaDor" (AdBreakInfo entries) and
 * "scteSegments" (ScteSegment entries).
 */
interface ZaltaDorParser {
    suspend fun parseSegments(manifest: DashManifest, xmlData: ByteArray): Map<String, List<AdBreakItem>>
}
