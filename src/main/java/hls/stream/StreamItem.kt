/*
 * Describes one stream taken from a manifest: its source, type, parsed attribute map and segments,
 * plus mutable processing state such as status, duration and last access time. The secondary
 * constructor builds through the primary one and then stores the attribute map. Subclasses can
 * override segments, tags, label and copy. findSegment looks segments up by URL and byte range,
 * and resolveManifestUrl decides which manifest URL string, if any, is returned for the stream.
 */
package hls.stream

import com.briridor.virtuososdk.internal.impl.manifeststream.ManifestType
import com.briridor.virtuososdk.internal.impl.manifeststream.StreamItemProcessingStatus
import com.briridor.virtuososdk.internal.impl.manifeststream.StreamItemType
import java.util.UUID

open class StreamItem(val sourceUrl: String,
                      val type: StreamItemType,
                      val manifestType: ManifestType,
                      var basePath: String,
                      val live: Boolean = false,
                      val retryLimit: Int = 5,
                      var forceRefresh:Boolean=false) {
    var processed = false
    var attributes: Map<String, String> = emptyMap()
    var uri:String? = attributes["uri"]
    var status = StreamItemProcessingStatus.Continuing
    /**
     * Generated anew for every instance, so a copy gets a different uuid from the item it was
     * copied from.
     */
    open val uuid = UUID.randomUUID().toString()
    var durationMs = -1L
    var lastAccessTime = -1L
    open val label = ""
    /**
     * Exposed as a read-only List, and open so subclasses can supply their own list.
     */
    open val segments:List<SegmentItem> = mutableListOf()
    open val tags:List<String> get() = listOf()
    constructor(sourceUrl: String,
                            type: StreamItemType,
                            manifestType: ManifestType,
                            attributes: Map<String,String>,
                            basePath: String,
                            live: Boolean,
                            retryLimit: Int,
                            forceRefresh:Boolean
                ) :this(sourceUrl,type,manifestType,basePath,live,retryLimit,forceRefresh) {
        this.attributes = attributes
    }
    open fun copy(): StreamItem = StreamItem(sourceUrl,type,manifestType,basePath,live,retryLimit,forceRefresh)
    /**
     * A match needs the URL and both offsets to be equal, so a byte-range segment is not found by
     * URL alone; returns null when nothing matches.
     */
    fun findSegment(url: String, startOffset:Int = -1, endOffset:Int = -1) = segments.find {
        it.segmentUrl == url && it.startOffset == startOffset && it.endOffset == endOffset
    }

    // Without a forced refresh, live streams keep their uri and other streams get none.
    fun resolveManifestUrl(uri:String, useUuid:String) : String? {
        if (live) {
            if (!forceRefresh) {
                return uri
            }
        } else if (!forceRefresh) {
            return null
        }
        // Reached only when forceRefresh is true, whether or not the stream is live; useUuid "abc"
        // gives "abc/manifest.m3u8?vuid=abc".
        return "$useUuid/manifest.m3u8?vuid=$useUuid"
    }
}
