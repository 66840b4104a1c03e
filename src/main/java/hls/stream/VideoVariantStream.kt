/*
 * Video variant of a master playlist whose values are read from its attribute map by lowercase
 * keys: linked subtitle, caption and audio group names, and the bitrate, codecs and resolution
 * returned by VideoStreamBase's overridable readers. A missing or unparsable bandwidth yields 0
 * and logs a warning.
 */
package hls.stream

import com.briridor.common.utility.CnCLogger
import com.briridor.virtuososdk.internal.impl.manifeststream.VideoStreamBase

/**
 * forceRefresh defaults to true here, unlike StreamItem where it defaults to false.
 */
open class VideoVariantStream(sourceUrl: String, attributes: Map<String, String>, basePath: String,
                         live: Boolean, retryLimit: Int, forceRefresh: Boolean = true)
    : VideoStreamBase(sourceUrl,attributes,basePath,live,retryLimit,forceRefresh) {
    val subtitles = attributes["subtitles"] ?: ""
    // "NONE" means the variant has no closed captions
    val closedCaptions:String = attributes["closed-captions"].let { if (it == null || it == "" || it == "NONE") "" else it }
    val audio = attributes["audio"] ?: ""
    val hasAverageBandwidth = attributes.containsKey("average-bandwidth")
    override fun readBitrate(): Long {
        return try {
            // Average bandwidth wins over peak: "800000" and "1200000" give 800000. A non-numeric
            // average throws into the catch without trying bandwidth.
            attributes["average-bandwidth"]?.toLong() ?: attributes["bandwidth"]?.toLong() ?: kotlin.run {
                CnCLogger.Log.warn("Video bitrate missing")
                0
            }
        } catch (e:NumberFormatException) {
            CnCLogger.Log.warn("Video bitrate parse failed")
            0
        }
    }

    override fun readCodecs(): String {
        // "avc1.4d401f, mp4a.40.2,mp4a.40.2" becomes "avc1.4d401f,mp4a.40.2"; a missing attribute
        // gives an empty string.
        return attributes["codecs"]?.let {
            // Each codec is trimmed before duplicates are dropped, and the result is rejoined with commas and no
            // spaces.
            it.split(",").map { it.trim() }.distinct().joinToString(",")
        } ?: ""
    }

    override fun readExtraInfo(): String  = attributes["resolution"] ?: ""

    /**
     * Unlike the base copy, this passes the attribute map along, so the copy reports the same
     * bitrate and codecs.
     */
    override fun copy(): StreamItem = VideoVariantStream(sourceUrl, attributes, basePath, live, retryLimit, forceRefresh)
}
