package zaltador

import com.melvato.horizon_player.manifest.Manifest

class VodZaltaDorParser(
    private val insertedZaltaDorParser: InsertedZaltaDorParser,
) : ZaltaDorParser {
    override suspend fun parseSegments(
        manifest: Manifest,
        xmlData: ByteArray?,
    ): Map<String, List<AdBreakItem>> =
        buildMap {
            val zaltaDor = insertedZaltaDorParser.parseZaltaDor(
                manifest = manifest,
                mediaType = "vod",
            )

            put("zaltaDor", zaltaDor)
        }
}
