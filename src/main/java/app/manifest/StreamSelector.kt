/*
 * Decides which parsed HLS streams of an asset to keep, and marks the kept ones. Subclasses
 * implement writeStreams. streamItems must be assigned before selectVideoStreams or applySelection
 * is called. selectVideoStreams keeps bitrate variants that match a selected source URL and pass
 * isAccepted, which asks the observer about codecs and resolution and records each outcome in four
 * flags that resetFlags clears. applySelection then collects the accepted variants' audio,
 * subtitle and caption group IDs, keeps renditions in those groups whose language the observer
 * allows, and fixes the DEFAULT flags in each list.
 */
package app.manifest

import com.briridor.virtuososdk.internal.impl.manifeststream.ManifestType
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile
import com.briridor.virtuososdk.manifestparsing.HLSParseException
import hls.stream.AudioPlaylist
import hls.stream.RenditionPlaylist
import hls.stream.StreamItem
import hls.stream.VariantPlaylist
import hls.stream.VideoVariantStream

abstract class StreamSelector(
    val asset: IEngVSegmentedFile,
    val observer: HlsPlaylistSink,
    val checkResolution: Boolean,
    val allowFallback: Boolean = false,
    val maxStreams: Int = 0
) {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var streamItems: List<StreamItem>
    /**
     * isAccepted passes a variant that has an AUDIO attribute only if that group name is in this
     * set.
     */
    val acceptedAudioGroups: MutableSet<String> = mutableSetOf()
    /**
     * isAccepted only ever sets these four flags to true. So they record whether any stream since
     * the last resetFlags was rejected or accepted on that ground.
     */
    var resolutionRejected = false
        private set
    var codecRejected = false
        private set
    var resolutionAccepted = false
        private set
    var codecAccepted = false
        private set


    @Throws(HLSParseException::class)
    abstract fun writeStreams(streams: List<StreamItem>)

    // Makes sure one stream is marked DEFAULT=YES, optionally also AUTOSELECT=YES.
    fun applyDefaultFlags(streams: MutableList<StreamItem>, setAutoSelect: Boolean, fallbackToAutoSelect: Boolean) {
        // The match ignores case. A missing key gives null, and null.equals("yes") is false, so a
        // stream without DEFAULT is skipped.
        var target = streams.firstOrNull {
            it.attributes["default"]?.lowercase().equals("yes")
        }
        if(target == null) {
            if(fallbackToAutoSelect) {
                target = streams.firstOrNull {
                    it.attributes["autoselect"]?.lowercase().equals("yes")
                }
            }
            if(target == null) {
                // This is the last resort. An empty list leaves target null and changes nothing.
                target = streams.firstOrNull()
            }
            if(target != null) {
                // A new map replaces attributes. Filtering out the key first drops any old DEFAULT
                // value, such as "no", before "YES" is added.
                target.attributes = target.attributes
                    .filterKeys { it != "default" }
                    .plus(Pair("default", "YES"))

                if(setAutoSelect) {
                    target.attributes = target.attributes
                        .filterKeys { it != "autoselect" }
                        .plus(Pair("autoselect", "YES"))
                }

            }
        } else if(setAutoSelect) {
            // When a stream already has DEFAULT=YES, AUTOSELECT is rewritten only if it is present
            // and not exactly "YES". For example, "yes" becomes "YES", while a missing AUTOSELECT
            // stays missing.
            val autoSelect = target.attributes["autoselect"]
            if(autoSelect != null &&
                autoSelect != "YES") {
                target.attributes = target.attributes
                    .filterKeys { it != "autoselect" }
                    .plus(Pair("autoselect", "YES"))
            }
        }
    }

    fun isAccepted(streamItem: StreamItem): Boolean {
        // Despite its name, this ends up true when the codec check passes or when there is no
        // CODECS attribute.
        var rejected = false
        val codecs = streamItem.attributes["codecs"]
        rejected = if(codecs != null) {
            // The whole CODECS string is passed to the observer as one value.
            if (!observer.isTagAllowed(codecs)) {
                codecRejected = true
                false
            } else {
                codecAccepted = true
                true
            }
        } else {
            true
        }

        val resolutionOk = if(checkResolution) {
            val resolution = streamItem.attributes["resolution"]
            if(resolution != null) {
                val res = observer.hasTag(resolution)
                if(res) {
                    resolutionAccepted = true
                    true
                } else {
                    resolutionRejected = true
                    false
                }
            } else {
                // A variant without RESOLUTION counts as accepted and sets resolutionAccepted.
                resolutionAccepted = true
                true
            }
        } else {
            true
        }
        val audio = streamItem.attributes["audio"]
        val audioOk = if(audio != null) {
            acceptedAudioGroups.contains(audio)
        } else {
            true
        }
        // All three checks must pass. For example, an allowed codec and a known resolution still
        // give false if the AUDIO group is not in acceptedAudioGroups.
        return rejected && resolutionOk && audioOk
    }

    fun selectVideoStreams(selectedVideoStreams: List<VariantPlaylist>) : MutableList<VideoVariantStream> {
        val videoStreams = mutableListOf<VideoVariantStream>()
        // associateBy keeps the last entry for a repeated sourceUrl.
        val selectedMap =
            selectedVideoStreams.associateBy { it.sourceUrl }
        streamItems.filter {
            it is VariantPlaylist &&
            it.manifestType == ManifestType.ManifestTypeBitrate
        }.forEach {
            val video = it as VariantPlaylist
            if(selectedMap.containsKey(video.sourceUrl)) {
                val selected = selectedMap[video.sourceUrl]
                if(selected != null && isAccepted(video)) {
                    // When the matching entry is a different object, identified by a different
                    // uuid, the variant is linked to it with linkMaster.
                    if(selected.uuid != video.uuid) {
                        video.linkMaster(selected)
                    }
                    // Only accepted variants are set here. Variants that are not accepted keep
                    // their earlier forceRefresh value.
                    video.forceRefresh = true
                    videoStreams.add(video)
                }
            }
        }
        return videoStreams
    }

    fun resetFlags() {
        resolutionRejected = false
        codecRejected = false
        resolutionAccepted = false
        codecAccepted = false
    }

    fun applySelection(acceptedVideoStreams: List<VideoVariantStream>) {
        val acceptedSubtitleGroups = mutableSetOf<String>()
        val acceptedCCGroups = mutableSetOf<String>()
        val acceptedAudioGroups = mutableSetOf<String>()
        // Empty group names are not recorded, so only renditions with a blank GROUP-ID can bypass
        // the group check.
        for (stream in acceptedVideoStreams) {
            if(stream.audio.isNotEmpty()) {
                acceptedAudioGroups.add(stream.audio)
            }
            if(stream.subtitles.isNotEmpty()) {
                acceptedSubtitleGroups.add(stream.subtitles)
            }
            if(stream.closedCaptions.isNotEmpty()) {
                acceptedCCGroups.add(stream.closedCaptions)
            }
        }
        val audioStreams = mutableListOf<StreamItem>()
        val subtitleStreams = mutableListOf<StreamItem>()
        val captionStreams = mutableListOf<StreamItem>()
        // Takes every item except the bitrate variants, which selectVideoStreams handled.
        val remaining = streamItems.filter {it.manifestType != ManifestType.ManifestTypeBitrate}
        var defaultSubtitleSelected = false
        var defaultCCSelected = false
        for (item in remaining) {
            when (item.manifestType) {
                ManifestType.ManifestTypeAudio -> {
                    val audio = item as AudioPlaylist
                    // A blank GROUP-ID lets the rendition through whatever groups were accepted.
                    // Language is still checked.
                    val valid = audio.groupId.isBlank()
                    val selected =
                        (acceptedAudioGroups.contains(audio.groupId) || valid) && observer.getBooleanAttribute(audio.language, false)
                    // forceRefresh is overwritten for each audio, caption and subtitle rendition,
                    // so unselected ones are cleared.
                    audio.forceRefresh = selected
                    if(audio.forceRefresh) {
                        audioStreams.add(audio)
                    }
                }

                ManifestType.ManifestTypeCC -> {
                    val rendition = item as RenditionPlaylist
                    // Once any caption rendition, selected or not, has DEFAULT=YES, the flag stays
                    // true for the rest of the loop.
                    if(!defaultCCSelected) {
                        defaultCCSelected =
                            rendition.attributes["default"]?.lowercase().equals("yes")
                    } else {
                        defaultCCSelected = true
                    }
                    val valid = rendition.groupId.isBlank()
                    val selected =
                        (acceptedCCGroups.contains(rendition.groupId) || valid) && observer.getBooleanAttribute(rendition.language, true)
                    rendition.forceRefresh = selected
                    if(rendition.forceRefresh) {
                        captionStreams.add(rendition)
                    }
                }

                ManifestType.ManifestTypeSubtitles -> {
                    val rendition = item as RenditionPlaylist
                    if(!defaultSubtitleSelected) {
                        defaultSubtitleSelected =
                            rendition.attributes["default"]?.lowercase().equals("yes")
                    } else {
                        defaultSubtitleSelected = true
                    }
                    val valid = rendition.groupId.isBlank()
                    val selected =
                        (acceptedSubtitleGroups.contains(rendition.groupId) || valid) && observer.getBooleanAttribute(rendition.language, true)
                    rendition.forceRefresh = selected
                    if(rendition.forceRefresh) {
                        subtitleStreams.add(rendition)
                    }
                }
                else -> {
                    // Items of any other type are never kept.
                    item.forceRefresh = false
                }
            }
        }
        // Audio always gets a default and AUTOSELECT=YES. Subtitles and captions get a default
        // only if some rendition of that type was marked DEFAULT=YES; they then prefer an
        // AUTOSELECT=YES stream before the first one.
        applyDefaultFlags(audioStreams, true, false)
        if(defaultSubtitleSelected) {
            applyDefaultFlags(subtitleStreams, false, true)
        }
        if(defaultCCSelected) {
            applyDefaultFlags(captionStreams, false, true)
        }
    }

}
