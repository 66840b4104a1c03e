/*
 * Finds ad-break periods by reading each Period's first AssetIdentifier in the raw manifest XML,
 * then matches those flags to the parsed DashManifest's periods by id. Each flagged period becomes
 * a "basic" AdBreakInfo running from its start to its computed end, and the list is returned under
 * the single "zaltaDor" key. Both inputs must describe the same manifest, since only period ids
 * join them.
 */
package zaltador

import android.util.Log
import androidx.media3.exoplayer.dash.manifest.DashManifest
import horizon.manifest.ManifestTimingKt.getPeriodEndTimeMs
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.SAXException

class DashZaltaDorParser : ZaltaDorParser {
    companion object {
        private const val NAME_ATTR_ID: String = "id"
        private const val TAG_ASSET_IDENTIFIER: String = "AssetIdentifier"
        /**
         * Compared exactly with an AssetIdentifier's schemeIdUri; any other or missing value
         * records false for that period.
         */
        private const val URN_AD_BREAK_ID: String = "urn:smpte:ul:060E2B34.01040101.01200900.00000000"
        private const val NAME_PERIOD: String = "Period"
        private const val ATTR_SCHEME_ID_URI: String = "schemeIdUri"
    }

    override suspend fun parseSegments(
        manifest: DashManifest,
        xmlFile: ByteArray,
    ): Map<String, List<AdBreakItem>> {
        val allCues =
            buildMap<String, List<AdBreakItem>> {
                val sparseAssetIdentifiers = parseAssetIdentifiers(xmlFile)
                val zaltaDor =
                    buildList {
                        for (i in 0..<manifest.periodCount) {
                            val currentPeriod = manifest.getPeriod(i)
                            // Ids absent from the map give null, so the true check below drops
                            // both unflagged and unlisted periods.
                            val currentPeriodInfo = sparseAssetIdentifiers[currentPeriod.id]

                            if (currentPeriod.id != null && currentPeriodInfo == true) {
                                add(
                                    AdBreakInfo(
                                        startTimeMs = currentPeriod.startMs,
                                        endTimeMs = getPeriodEndTimeMs(manifest, i),
                                        type = "basic",
                                    ),
                                )
                            }
                        }
                    }
                put("zaltaDor", zaltaDor)
            }
        return allCues
    }

    fun parseAssetIdentifiers(xmlFile: ByteArray?): Map<String, Boolean> =
        buildMap {
            // Null input yields an empty map, which flags no period.
            if (xmlFile == null) return@buildMap

            // Only SAXException is caught: entries recorded before the failure stay in the map,
            // while I/O errors propagate to the caller.
            try {
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlFile.inputStream()).let {
                    it.getElementsByTagName(NAME_PERIOD)?.let { periodNodeList ->
                        for (periodIndex in 0..<periodNodeList.length) {
                            val periodNode = periodNodeList.item(periodIndex)
                            val nodeList = periodNode?.childNodes

                            if (periodNode == null || nodeList == null) continue

                            val nodeListCount = nodeList.length
                            // Scans direct children only and stops at the first AssetIdentifier,
                            // so an ad-break URI on a second one after a non-matching first is
                            // ignored.
                            for (i in 0..<nodeListCount) {
                                val node = nodeList.item(i)

                                if (node == null || TAG_ASSET_IDENTIFIER != node.nodeName) {
                                    continue
                                }

                                // A Period without an id records nothing; a repeated id is
                                // overwritten by the later Period.
                                periodNode.attributes?.getNamedItem(NAME_ATTR_ID)?.nodeValue?.let { periodId ->
                                    this[periodId] =
                                        URN_AD_BREAK_ID == node.attributes?.getNamedItem(ATTR_SCHEME_ID_URI)?.nodeValue
                                }

                                break
                            }
                        }
                    }
                }
            } catch (e: SAXException) {
                Log.w("DashZaltaDorParser", "Failed to parse asset identifiers from manifest", e)
            }
        }
}
