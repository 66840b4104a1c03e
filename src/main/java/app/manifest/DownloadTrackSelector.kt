/*
 * Picks one HLS video variant to download, along with the audio groups whose language the observer
 * enables, and passes them to the inherited StreamSelector steps. writeStreams is the entry point.
 * It stores the manifest items, collects audio group ids, picks one video playlist with
 * chooseVideoStream, and then runs selectVideoStreams and applySelection on it. The pick is a
 * bandwidth match made here, or the choice of the registered rendition selector when there is one.
 * The chosen playlist gets forceRefresh set. If no playlist is chosen, an HLSParseException is
 * thrown, and its code is built from the codec and resolution flags.
 */
package app.manifest

import android.util.Log
import android.text.TextUtils
import com.briridor.common.utility.Logger
import com.briridor.virtuososdk.client.IHLSManifestRenditionSelector
import com.briridor.virtuososdk.internal.impl.manifeststream.ManifestType
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile
import com.briridor.virtuososdk.manifestparsing.HLSParseException
import hls.stream.AudioPlaylist
import hls.stream.StreamItem
import hls.stream.VariantPlaylist

/**
 * targetBandwidth is compared directly with getBitrate() values, so it must use the same units. In
 * the shown code, matchCodecs only affects which error code is raised, and allowFallback is only
 * forwarded to StreamSelector.
 */
class DownloadTrackSelector(
    asset: IEngVSegmentedFile,
    observer: HlsPlaylistSink,
    allowFallback: Boolean,
    private val matchCodecs: Boolean,
    private val targetBandwidth: Long,
    private val renditionSelector: IHLSManifestRenditionSelector?) :
    StreamSelector (asset, observer, allowFallback) {

        /**
         * Adds the groupId of each audio playlist whose language the observer reports as true,
         * with false passed as the default. Groups whose language is not enabled stay out of
         * acceptedAudioGroups.
         */
        fun addAudioStreams () {
            streamItems.filter{ it.manifestType == ManifestType.ManifestTypeAudio }
                    .forEach {
                        // An item tagged as audio that is not an AudioPlaylist makes this cast
                        // throw.
                        val audio = it as AudioPlaylist
                        if (observer.getBooleanAttribute(audio.language, false)) {
                            acceptedAudioGroups.add(audio.groupId)
                        }
                    }
        }

        override fun writeStreams(streamItems: List<StreamItem>) {
            // This must be assigned before addAudioStreams and chooseVideoStream, because both of
            // them read the stored list.
            this.streamItems = streamItems
            addAudioStreams()
            val chosenVideoStream = chooseVideoStream()
            // selectVideoStreams always receives a one-element list, so this class hands on a
            // single video variant.
            val streams = selectVideoStreams(listOf(chosenVideoStream))
            applySelection(streams)
        }

        fun chooseVideoStream(): VariantPlaylist {

            // Make sure flags are false
            resetFlags()

            // if there is a registered rendition selector, use it
            var chosenStream: VariantPlaylist? = null
            // Without a selector, an exact bitrate match wins. Otherwise the highest accepted
            // bitrate below targetBandwidth is used, and failing that, the lowest accepted
            // bitrate. Example: a target of 2,000,000 with accepted 800,000, 3,000,000 and
            // 1,500,000 gives 1,500,000. With only 3,000,000 and 5,000,000 accepted, it gives
            // 3,000,000.
            if (null == renditionSelector) {
                var targetBitrateStream: VariantPlaylist? = null
                var lowestVideoStream: VariantPlaylist? = null
                var nextPlayableBitrateStream: VariantPlaylist? = null
                streamItems.filter{ it.manifestType == ManifestType.ManifestTypeBitrate }.forEach {
                    // Every bitrate item is cleared, including those scanned after an exact match,
                    // so only the final pick carries forceRefresh after this pass.
                    it.forceRefresh = false
                    // isAccepted runs on every bitrate item, but once an exact match is stored,
                    // later items no longer change the result.
                    if (isAccepted(it) && it is VariantPlaylist && null == targetBitrateStream) {
                        if (it.getBitrate() == targetBandwidth) {
                            targetBitrateStream = it
                        } else {
                            // The comparison is strictly below the target; a bitrate equal to it
                            // took the exact-match branch above.
                            if ((nextPlayableBitrateStream == null
                                            || (it.getBitrate() > nextPlayableBitrateStream!!.getBitrate())
                                            )
                                    && it.getBitrate() < targetBandwidth
                            ) {
                                nextPlayableBitrateStream = it
                            }
                            if (lowestVideoStream == null || it.getBitrate() < lowestVideoStream!!.getBitrate()) {
                                lowestVideoStream = it
                            }
                        }
                    }
                }
                if (null == targetBitrateStream) {
                    targetBitrateStream = nextPlayableBitrateStream ?: lowestVideoStream
                }
                chosenStream = targetBitrateStream
            } else {
                // With a selector, every bitrate item is offered as an HlsVideoRendition without
                // an isAccepted check. Missing attributes become 0 or an empty string, and a
                // bandwidth value that is not a plain integer makes toInt throw.
                val videoStreams = streamItems.filter{ it.manifestType == ManifestType.ManifestTypeBitrate }.map {
                    it as VariantPlaylist
                    it.forceRefresh = false // turn off refresh in case it's still on from a last selection pass
                    HlsVideoRendition(
                            it.uuid,
                            (it.attributes.get("bandwidth") as String?)?.toInt() ?: 0,
                            (it.attributes.get("average-bandwidth") as String?)?.toInt() ?: 0,
                            (it.attributes.get("resolution") as String?) ?: "",
                            (it.attributes.get("codecs") as String?) ?: "",
                            (it.attributes.get("audio") as String?) ?: "",
                            (it.attributes.get("video") as String?) ?: "",
                            (it.attributes.get("subtitles") as String?) ?: "",
                            (it.attributes.get("closed-captions") as String?) ?: "")
                }

                // The returned rendition is mapped back to its manifest item through the uuid
                // stored as its id. An id that matches no item raises code 16.
                val selectedStream = renditionSelector.selectRendition(asset, videoStreams)
                if (null != selectedStream) {
                    val stream = streamItems.firstOrNull { it.uuid == (selectedStream as HlsVideoRendition).id }
                    if (null == stream) {
                        throw HLSParseException(
                                16,
                                "Manifest Selection error",
                                5,
                                "Rendition selector returned invalid stream",
                                "",
                                116,
                                "HlsDownloadTrackSelector")
                    }
                    chosenStream = stream as VariantPlaylist
                } else {
                    // A null result only logs here; chosenStream stays null, so the exception
                    // block below is still reached.
                    Logger.apply {
                        if (isLoggable(Log.INFO)) {
                            log("Null result from manifest track selector. Not adding any video items.")
                        }
                    }
                }
            }
            // The chosen item becomes the only bitrate item with forceRefresh set in this pass,
            // because both branches cleared the others.
            chosenStream?.forceRefresh = true
            // If we found no stream to be added, throw an exception
            if (null == chosenStream) {
                val msg: String
                val code: Int
                // With both checks on, the code tells which side matched: 12 when only codecs were
                // accepted, 11 when only resolutions were, 13 when neither was, and 10 when both
                // flags are set.
                if (checkResolution && matchCodecs) {
                    if (!codecAccepted || !resolutionAccepted) {
                        if (!resolutionAccepted) {
                            if (codecAccepted) {
                                code = 12
                                msg = "Streams matched desired codecs but not the desired resolutions"
                            } else {
                                code = 13
                                msg = "No streams matched either the desired codecs or resolutions"
                            }
                        } else {
                            code = 11
                            msg = "Streams matched desired resolutions but not the desired codecs"
                        }
                    }
                    else {
                        code = 10
                        msg = "No streams match both desired resolutions and codecs"
                    }
                } else if (checkResolution && resolutionRejected) {
                    code = 15
                    msg = "No streams match desired resolutions"
                } else if (matchCodecs && codecRejected) {
                    code = 14
                    // The observer's tags are joined with commas so the message lists the codecs
                    // that were asked for.
                    msg = "no streams match desired codecs: " + TextUtils.join(",", this.observer.getTags())
                } else {
                    code = 6
                    msg = "manifest contains no playlists"
                }
                throw HLSParseException(
                        code,
                        msg,
                        0,
                        "",
                        this.asset.localPath,
                        154,
                        "HLSDownloadTrackSelector")
            }
            return chosenStream
        }
    }
