/*
 * Parses DASH manifests. It buffers the downloaded bytes once, lets the base parser build the
 * manifest, and drops representations whose codecs are listed as unsupported or whose frame rate
 * exceeds a configured limit. It parses the same bytes again as a DOM tree to record which
 * representation ids carry accessibility or audio-purpose tags in the accessibility model. After
 * returning the manifest, a coroutine on the supplied scope runs the optional metadata parser and
 * publishes ad breaks, SCTE segments, the track list and manifest-type changes through the event
 * channels. The only state kept between parses is the last manifest type sent.
 */
package horizon.manifest

import zaltador.AdBreakInfo
import zaltador.AdBreakInfoMapper
import zaltador.ZaltaDorParser
import android.net.Uri
import channels.PlayerEventChannels
import androidx.media3.exoplayer.dash.manifest.AdaptationSet
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.DashManifestParser
import androidx.media3.exoplayer.dash.manifest.Descriptor
import androidx.media3.exoplayer.dash.manifest.Period
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import model.ManifestType
import accessibility.PlayerAccessibilityModelEditor
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import app.playerconfig.PlayerConfiguration
import app.scte.ScteSegment
import app.scte.ScteSegmentMapper
import screen.DisplayUtilsKt.secondsToMillis
import java.io.ByteArrayInputStream
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory

internal open class HorizonManifestParser(
    private val playerConfiguration: PlayerConfiguration,
    val streamProvider: PlayerEventChannels,
    private val playerAccessibilityModelEditor: PlayerAccessibilityModelEditor,
    private val metadataParser: ZaltaDorParser?,
    private val manifestTracksProvider: TrackListStore,
    private val scope: CoroutineScope
) : DashManifestParser() {

    /**
     * Last type sent on the manifest-type channel. It persists across parse calls and is written
     * from the launched coroutines.
     */
    private var currentManifestType: ManifestType? = null

    /**
     * Returns the filtered manifest at once, so channel events and track updates arrive after the
     * caller already has the manifest. Consecutive parses can launch overlapping coroutines.
     */
    final override fun parse(uri: Uri, inputStream: InputStream): DashManifest {
        // The whole body is held in memory because it is read three times: by the base parser, by
        // the DOM pass, and later by the metadata parser.
        val inputBytes = inputStream.readBytes()
        val manifest = parseManifestBytes(uri, inputBytes)

        // Analyze the manifest metadata to determine the valid ad breaks.
        scope.launch {
            // Without a metadata parser, the ad-break channel gets an empty list, while the SCTE
            // channel and track store get nothing.
            if (metadataParser == null) {
                streamProvider.zaltaDorChannel?.success(emptyList<Any>())
            } else {
                val metadata = metadataParser.parseSegments(manifest, inputBytes)

                // The track store receives every metadata item from all keys flattened into one
                // list, not only ad breaks or SCTE segments.
                manifestTracksProvider.updateTracks(
                    manifest,
                    metadata.flatMap { it.value }
                )

                // If the key is absent, the mapped value is null and null is sent. The cast
                // assumes every entry under this key is an AdBreakInfo.
                streamProvider.zaltaDorChannel?.success(
                    metadata[ZALTADOR_KEY]?.map { AdBreakInfoMapper.map(it as AdBreakInfo) }
                )

                streamProvider.scteSegmentsChannel?.success(
                    metadata[SCTE_SEGMENTS_KEY]?.map { ScteSegmentMapper.map(it as ScteSegment) }
                )
            }

            // Computed even without a metadata parser: Dynamic when manifest.dynamic is true, otherwise
            // Static.
            val manifestType =
                if (manifest.dynamic) {
                    ManifestType.Dynamic
                } else {
                    ManifestType.Static
                }

            // Because the field starts null, the first parse always emits. Example: Static,
            // Static, Dynamic emits twice, once for the first Static and once for Dynamic.
            if (currentManifestType != manifestType) {
                currentManifestType = manifestType
                streamProvider.manifestTypeChannel?.success(currentManifestType?.typeName)
            }
        }

        return manifest
    }

    /**
     * Open so it can be overridden; parse always routes through it. The filtered manifest is
     * returned, but the DOM pass below reads the unfiltered bytes, so tags can be recorded for
     * representations that were dropped.
     */
    @Throws(java.io.IOException::class)
    open fun parseManifestBytes(
        uri: Uri,
        body: ByteArray
    ): DashManifest {
        // A fresh stream over the buffered body, since the original stream was already consumed.
        val parsed = super.parse(uri, body.inputStream())
        val manifest = filterUnsupportedRepresentations(parsed)

        // Parse AdaptationSets to read available tags
        val adaptationSets = parseAdaptationSets(
            inputStream = ByteArrayInputStream(body),
            tagName = ADAPTATION_SET_KEY
        )
        // Null means the DOM parse failed. The clear calls live inside the collect methods, so on
        // failure both tag lists keep the previous manifest's contents.
        if (adaptationSets != null) {
            collectAccessibilityTags(adaptationSets, playerAccessibilityModelEditor)
            collectAudioTags(adaptationSets, playerAccessibilityModelEditor)
        }

        return manifest
    }

    /**
     * Rebuilds every period with only accepted representations, and drops adaptation sets left
     * with none. Any exception in the rebuild returns the unfiltered manifest unchanged. Example:
     * with maxHardFrameRate 30, a set holding 25 fps and 60 fps representations keeps only the 25
     * fps one, and a set holding only 60 fps disappears.
     */
    private fun filterUnsupportedRepresentations(
        manifest: DashManifest
    ): DashManifest = runCatching {
        val periods = ArrayList<Period>()
        for (i in 0 until manifest.periodCount) {
            val period = manifest.getPeriod(i)
            periods.add(
                Period(
                    period.id,
                    period.startMs,
                    period.adaptationSets.mapNotNull { adaptationSet ->
                        adaptationSet.representations.filter { representation ->
                            val codecs = representation.format.codecs
                            // Membership is an exact match on the whole codecs string, not a
                            // prefix or per-codec check. A representation with no frame rate
                            // carries Format.NO_VALUE (-1), which passes the frame-rate test.
                            val unsupportedCodec = playerConfiguration.unsupportedCodecList
                            if (!unsupportedCodec.contains(codecs)
                                && representation.format.frameRate <= playerConfiguration.maxHardFrameRate
                            ) {
                                return@filter true
                            } else {
                                // Diagnostic text only; it is not logged.
                                val message =
                                    "Found unsupported codec ${!unsupportedCodec.contains(
                                        codecs
                                    )} $codecs or frameRate: ${representation.format.frameRate} format: ${representation.format}"
                            }
                            return@filter false
                        }
                            .takeIf { it.isNotEmpty() }
                            ?.let { representations ->
                                AdaptationSet(
                                    adaptationSet.id,
                                    adaptationSet.type,
                                    representations,
                                    adaptationSet.accessibilityDescriptors,
                                    adaptationSet.essentialProperties,
                                    adaptationSet.supplementalProperties
                                )
                            }
                    },
                    period.eventStreams
                )
            )
        }
        // A positive startOverUpdateInterval replaces the manifest's own minimum update period.
        // Zero or negative keeps the value from the manifest.
        val updateInterval = if (playerConfiguration.startOverUpdateInterval > 0) {
            secondsToMillis(playerConfiguration.startOverUpdateInterval)
        } else {
            manifest.minUpdatePeriodMs
        }
        // Copies every top-level field unchanged except the update interval and the rebuilt
        // periods.
        DashManifest(
            manifest.availabilityStartTimeMs,
            manifest.durationMs,
            manifest.minBufferTimeMs,
            manifest.dynamic,
            updateInterval,
            manifest.timeShiftBufferDepthMs,
            manifest.suggestedPresentationDelayMs,
            manifest.publishTimeMs,
            manifest.programInformation,
            manifest.utcTiming,
            manifest.serviceDescription,
            manifest.location,
            periods
        )
    }
        .getOrElse { manifest }

    /**
     * Clears the stored roles first, so only ids from this manifest remain. Each adaptation set
     * needs both an Accessibility and a Role child.
     */
    private fun collectAccessibilityTags(
        adaptationSets: NodeList,
        accessibilityModelEditor: PlayerAccessibilityModelEditor,
    ) {
        accessibilityModelEditor.clearAccessibilityRoles()

        for (i in 0 until adaptationSets.length) {
            val set = adaptationSets.item(i) ?: continue
            // Only direct children are scanned. Whitespace text nodes have names like #text and
            // match no key.
            val childs = set.childNodes ?: continue

            var accessibility: Node? = null
            var role: Node? = null
            var representation: Node? = null

            for (j in 0 until childs.length) {
                // A later matching child overwrites an earlier one, so only the last
                // Accessibility, Role and Representation of each set are considered.
                val nodeName = childs.item(j).nodeName
                if (nodeName == ACCESSIBILITY_KEY) {
                    accessibility = childs.item(j)
                }
                if (nodeName == ROLE_KEY) {
                    role = childs.item(j)
                }
                if (nodeName == REPRESENTATION_KEY) {
                    representation = childs.item(j)
                }
            }
            if (accessibility != null && role != null) {
                // Only set alternate audio or commentary audio for now. Ignore for other audios.
                val accessibilityRolePair =
                    AccessibilityRolePair(
                        accessibilitySchemeIdUri = accessibility.attributes?.getNamedItem("schemeIdUri")?.nodeValue,
                        accessibilityValue = accessibility.attributes?.getNamedItem("value")?.nodeValue,
                        roleSchemeIdUri = role.attributes?.getNamedItem("schemeIdUri")?.nodeValue,
                        roleValue = role.attributes?.getNamedItem("value")?.nodeValue,
                    )
                // Only the last Representation's id is recorded, even when the set has several. A
                // set with no Representation child records nothing.
                val repId = representation?.attributes?.getNamedItem("id")?.nodeValue
                if (repId != null &&
                    (
                            isAlternateAudioRole(accessibilityRolePair) ||
                                    isCommentaryAudioRole(accessibilityRolePair) ||
                                    isDescriptionRole(accessibilityRolePair) ||
                                    isCommentaryRole(accessibilityRolePair)
                            )
                ) {
                    playerAccessibilityModelEditor.addAccessibilityRole(repId)
                }
            }
        }
    }

    /**
     * Same scan as collectAccessibilityTags but without Role. It matches a visually-impaired audio
     * purpose, or a caption or sign value under the DASH role scheme.
     */
    private fun collectAudioTags(
        adaptationSets: NodeList,
        accessibilityModelEditor: PlayerAccessibilityModelEditor
    ) {
        accessibilityModelEditor.clearAudioTags()

        for (i in 0 until adaptationSets.length) {
            val set = adaptationSets.item(i) ?: continue
            val childs = set.childNodes ?: continue

            var accessibility: Node? = null
            var representation: Node? = null

            for (j in 0 until childs.length) {
                val nodeName = childs.item(j).nodeName
                if (nodeName == ACCESSIBILITY_KEY) {
                    accessibility = childs.item(j)
                }
                if (nodeName == REPRESENTATION_KEY) {
                    representation = childs.item(j)
                }
            }
            if (accessibility != null) {
                val accessibilityValue =
                    AccessibilityValue(
                        schemeIdUri = accessibility.attributes?.getNamedItem("schemeIdUri")?.nodeValue,
                        value = accessibility.attributes?.getNamedItem("value")?.nodeValue,
                    )
                val repId = representation?.attributes?.getNamedItem("id")?.nodeValue
                if (repId != null &&
                    (
                            isVisuallyImpairedAudio(accessibilityValue) ||
                                    isCaptionRole(accessibilityValue) ||
                                    isSignRole(accessibilityValue)
                            )
                ) {
                    accessibilityModelEditor.addAudioTag(repId)
                }
            }
        }
    }

    /**
     * Returns null for a null stream or any parse error. getElementsByTagName matches descendants
     * at every depth across all periods in document order, compared against the literal tag name.
     */
    private fun parseAdaptationSets(
        inputStream: InputStream?,
        tagName: String
    ): NodeList? {
        if (inputStream == null) {
            return null
        }

        return runCatching {
            val factory = DocumentBuilderFactory.newInstance()
            // Keep external entities from being resolved; parsers without these features ignore it.
            runCatching {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            }
            factory
                .newDocumentBuilder()
                .parse(inputStream)
                .getElementsByTagName(tagName)
        }.getOrNull()
    }

    /**
     * Requires both descriptors to use the DASH role scheme, with accessibility value description
     * and role alternate. Any null attribute fails the match.
     */
    private fun isDescriptionRole(data: AccessibilityRolePair): Boolean {
        return data.accessibilitySchemeIdUri == SCHEMEIDURI_ROLE
                && data.accessibilityValue == DESCRIPTION_ROLE
                && data.roleSchemeIdUri == SCHEMEIDURI_ROLE
                && data.roleValue == ALTERNATE_ROLE
    }

    /**
     * Same as isDescriptionRole but with the role value commentary.
     */
    private fun isCommentaryRole(data: AccessibilityRolePair): Boolean {
        return data.accessibilitySchemeIdUri == SCHEMEIDURI_ROLE
                && data.accessibilityValue == DESCRIPTION_ROLE
                && data.roleSchemeIdUri == SCHEMEIDURI_ROLE
                && data.roleValue == COMMENTARY_ROLE
    }

    /**
     * Matches a caption value under the DASH role scheme.
     */
    private fun isCaptionRole(data: AccessibilityValue): Boolean {
        return data.schemeIdUri == SCHEMEIDURI_ROLE
                && data.value == CAPTION_ROLE
    }

    /**
     * Matches a sign value under the DASH role scheme.
     */
    private fun isSignRole(data: AccessibilityValue): Boolean {
        return data.schemeIdUri == SCHEMEIDURI_ROLE && data.value == SIGN_ROLE
    }

    /**
     * Requires the audio-purpose scheme with value 1 on Accessibility, plus an alternate Role
     * under the DASH role scheme.
     */
    private fun isAlternateAudioRole(data: AccessibilityRolePair): Boolean {
        return data.accessibilitySchemeIdUri == SCHEMEIDURI_ACCESSIBILITY
                && data.accessibilityValue == AUDIO_DESCRIPTION_ACCESSIBILITY
                && data.roleSchemeIdUri == SCHEMEIDURI_ROLE
                && data.roleValue == ALTERNATE_ROLE
    }

    /**
     * Same as isAlternateAudioRole but with the role value commentary.
     */
    private fun isCommentaryAudioRole(data: AccessibilityRolePair): Boolean {
        return data.accessibilitySchemeIdUri == SCHEMEIDURI_ACCESSIBILITY
                && data.accessibilityValue == AUDIO_DESCRIPTION_ACCESSIBILITY
                && data.roleSchemeIdUri == SCHEMEIDURI_ROLE
                && data.roleValue == COMMENTARY_ROLE
    }

    /**
     * Matches the audio-purpose scheme with value 2.
     */
    private fun isVisuallyImpairedAudio(data: AccessibilityValue): Boolean {
        return data.schemeIdUri == SCHEMEIDURI_ACCESSIBILITY
                && data.value == VISUALLY_IMPAIRED_ACCESSIBILITY
    }

    /**
     * Nullable because an attribute may be missing; null never equals a constant, so that
     * descriptor matches nothing.
     */
    private class AccessibilityValue(
        val schemeIdUri: String?,
        val value: String?
    )

    /**
     * Holds the scheme and value attributes of one Accessibility child and one Role child from the
     * same adaptation set.
     */
    private class AccessibilityRolePair(
        val accessibilitySchemeIdUri: String?,
        val accessibilityValue: String?,
        val roleSchemeIdUri: String?,
        val roleValue: String?
    )

    // Role descriptors are ignored.
    override fun parseRoleFlagsFromRoleDescriptors(roleDescriptors: List<Descriptor>): Int {
        /**
         * Returning 0 gives every parsed format no role flags. Role information reaches the app
         * only through the DOM pass above.
         */
        return 0
    }

    /**
     * The first two keys index the metadata parser's result map. The element names are compared
     * case-sensitively against DOM node names.
     */
    companion object {
        private const val ZALTADOR_KEY = "zaltaDor"
        private const val SCTE_SEGMENTS_KEY = "scteSegments"
        private const val ACCESSIBILITY_KEY = "Accessibility"
        private const val ADAPTATION_SET_KEY = "AdaptationSet"
        private const val REPRESENTATION_KEY = "Representation"
        private const val ROLE_KEY = "Role"
        private const val SCHEMEIDURI_ACCESSIBILITY = "urn:tva:metadata:cs:AudioPurposeCS:2007"
        private const val SCHEMEIDURI_ROLE = "urn:mpeg:dash:role:2011"
        private const val AUDIO_DESCRIPTION_ACCESSIBILITY = "1"
        private const val VISUALLY_IMPAIRED_ACCESSIBILITY = "2"
        private const val ALTERNATE_ROLE = "alternate"
        private const val COMMENTARY_ROLE = "commentary"
        private const val CAPTION_ROLE = "caption"
        private const val SIGN_ROLE = "sign"
        private const val DESCRIPTION_ROLE = "description"
    }
}
