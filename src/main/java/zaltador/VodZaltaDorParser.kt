/*
 * Ignores the raw XML and delegates to the inserted parser with stream name "vod", returning its
 * list under the single "zaltaDor" key.
 */
package zaltador

import androidx.media3.exoplayer.dash.manifest.DashManifest

class VodZaltaDorParser(
    private val insertedZaltaDorParser: InsertedZaltaDorParser,
) : ZaltaDorParser {
    override suspend fun parseSegments(
        manifest: DashManifest,
        xmlData: ByteArray,
    ): Map<String, List<AdBreakItem>> =
        buildMap {
            val zaltaDor = insertedZaltaDorParser.parseZaltaDor(
                manifest = manifest,
                streamName = "vod",
            )

            put("zaltaDor", zaltaDor)
        }
}
