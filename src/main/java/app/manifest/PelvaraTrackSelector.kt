/*
 * Picks a set of HLS video variants to download: the bandwidth-best accepted playlist plus the
 * first, highest and lowest accepted ones, along with the audio groups the observer enables.
 * writeStreams stores the manifest items, collects audio group ids, and then passes the list from
 * chooseBitrateStreams through the inherited selectVideoStreams and applySelection. The selection
 * is recorded on each playlist's forceRefresh flag. All bitrate items are cleared, the chosen ones
 * are set, and the result is read back as the flagged playlists in manifest order.
 */
package app.manifest

import com.briridor.virtuososdk.client.IHLSManifestRenditionSelector
import com.briridor.virtuososdk.internal.impl.manifeststream.ManifestType
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile
import com.briridor.virtuososdk.manifestparsing.HLSParseException
import hls.stream.AudioPlaylist
import hls.stream.StreamItem
import hls.stream.VariantPlaylist
import hls.stream.VideoVariantStream

/**
 * maxStreams and the extra true argument go only to StreamSelector. In the shown code, matchCodecs
 * only affects which error code is raised.
 */
class PelvaraTrackSelector(
    asset: IEngVSegmentedFile,
    observer: HlsPlaylistSink,
    maxStreams:Int,
    allowFallback: Boolean,
    private val matchCodecs: Boolean,
    private val targetBandwidth: Long,
    private val renditionSelector: IHLSManifestRenditionSelector?):
    StreamSelector(asset, observer, allowFallback,true, maxStreams){

    override fun writeStreams(streamItems: List<StreamItem>) {
        // This must be set before addAudioStreams and chooseBitrateStreams, because both read the
        // stored list.
        this.streamItems = streamItems
        addAudioStreams()
        val chosenBitrateStreams = chooseBitrateStreams()
        val streams: List<VideoVariantStream> = selectVideoStreams(chosenBitrateStreams)
        applySelection(streams)
    }

    /**
     * Adds the groupId of each audio playlist whose language the observer reports as true, with
     * false as the default.
     */
    fun addAudioStreams() {
        streamItems.filter{ it.manifestType == ManifestType.ManifestTypeAudio }
                .forEach {
                    val audio = it as AudioPlaylist
                    if (observer.getBooleanAttribute(audio.language, false)) {
                        acceptedAudioGroups.add(audio.groupId)
                    }
                }
    }

    /* for pelvara, we choose an optimal stream plus the first, the highest and the lowest
            * accepted streams and return the union of them
            */
    fun chooseBitrateStreams(): List<VariantPlaylist> {
        // These nullable trackers are cast to VideoVariantStream whenever their bitrate is
        // compared or their flag is set.
        var targetBitrateStream: StreamItem? = null
        var lowestVideoStream: StreamItem? = null
        var nextPlayableBitrateStream: StreamItem? = null
        var highestVideoStream: StreamItem? = null
        var firstStream: StreamItem? = null
        var lowestVideoStreamNoFilters: StreamItem? = null
        streamItems.filter{ it.manifestType == ManifestType.ManifestTypeBitrate }.forEach {
            it.forceRefresh = false
            resetFlags()
            if (isAccepted(it) && it is VariantPlaylist) {
                // The first, target, next-below and lowest trackers stop updating once an exact
                // bitrate match is stored. The highest and unfiltered-lowest trackers below keep
                // updating over every accepted item.
                if (null == targetBitrateStream) {
                    // remember the first accepted playlist
                    if (null == firstStream) firstStream = it

                    if (it.getBitrate() == targetBandwidth) {
                        targetBitrateStream = it
                    } else {
                        if ((null == nextPlayableBitrateStream
                                        || it.getBitrate() > (nextPlayableBitrateStream as VideoVariantStream).getBitrate())
                                && it.getBitrate() < targetBandwidth
                        ) {
                            nextPlayableBitrateStream = it
                        }
                        if (null == lowestVideoStream || it.getBitrate() < (lowestVideoStream as VideoVariantStream).getBitrate()) {
                            lowestVideoStream = it
                        }
                    }
                }


                //always add the highest and lowest bandwidth playlists
                if (null == highestVideoStream
                        || it.getBitrate() > (highestVideoStream as VideoVariantStream).getBitrate()) {
                    highestVideoStream = it
                }
                // Unlike lowestVideoStream, this tracker also counts the exact match itself and
                // any items after it, so it is the true lowest accepted bitrate.
                if (null == lowestVideoStreamNoFilters
                        || it.getBitrate() < (lowestVideoStreamNoFilters as VideoVariantStream).getBitrate()) {
                    lowestVideoStreamNoFilters = it
                }

            }
        }

        // This clears the flags again, so the only marks that remain are the ones set below.
        streamItems.filter{ it.manifestType == ManifestType.ManifestTypeBitrate }.forEach {
            it.forceRefresh = false
        }
        // if we didn't find anything we try the next highest playlist under the desired bandwidth, or if that is empty, then the lowest
        if (null == targetBitrateStream) {
            // Example: with a target of 3,000,000 and no exact match, the highest accepted bitrate
            // under it wins. If every accepted bitrate is above the target, the lowest one is
            // used.
            targetBitrateStream = nextPlayableBitrateStream ?: lowestVideoStream
        }
        // If we found no stream to be added, throw an exception
        if (null == targetBitrateStream) {
            val code: Int
            val msg: String
            // Only two codes are possible here: 13 when both resolution and codec checks are on,
            // and 6 otherwise.
            if (checkResolution && matchCodecs) {
                code = 13
                msg = "No streams matched either the desired codecs or resolutions"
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
                    136,
                    "HLSPelvaraTrackSelector")
        }

        (targetBitrateStream as VideoVariantStream).forceRefresh = true
        (firstStream as VideoVariantStream?)?.also {
            it.forceRefresh = true
        }
        (lowestVideoStreamNoFilters as VideoVariantStream?)?.apply{
            forceRefresh = true
        }
        (highestVideoStream as VideoVariantStream?)?.apply{
            forceRefresh = true
        }
        // Example: accepted bitrates of 1M, 4M, 2M and 500k in that order, with a 3M target, mark
        // 2M (next below), 1M (first), 500k (lowest) and 4M (highest). They come back in manifest
        // order as 1M, 4M, 2M, 500k. A playlist marked for several roles appears only once.
        return streamItems.filter{ it is VariantPlaylist && it.forceRefresh}.map {
            it as VariantPlaylist
        }
    }
}
