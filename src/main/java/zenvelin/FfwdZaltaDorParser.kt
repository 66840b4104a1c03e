package zenvelin

import zaltador.AdBreakItem
import zaltador.ZaltaDorParser
import zaltador.InsertedZaltaDorParser
import androidx.media3.exoplayer.dash.manifest.DashManifest

class FfwdZaltaDorParser(
    private val insertedZaltaDorParser: InsertedZaltaDorParser,
) : ZaltaDorParser {
    override suspend fun parseSegments(
        parsedManifest: DashManifest,
        streamPayload: ByteArray,
    ): Map<String, List<AdBreakItem>> {
        val segmentsMap: MutableMap<String, List<AdBreakItem>> = mutableMapOf()
        // Only the "zaltaDor" key is filled, from the "ffwd" placement category; no SCTE segments
        // are returned.
        segmentsMap["zaltaDor"] = insertedZaltaDorParser.parsePlacementCategory(parsedManifest, "ffwd")
        return segmentsMap
    }
}
