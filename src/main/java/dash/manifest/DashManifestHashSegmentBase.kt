/*
 * Builds a segment base that inherits from its parent chain. When a parent is given, mimeType and
 * manifestType default to the parent's, and init merges the attributes with the child's values
 * first. Init then passes the parent's stream item, then the grandparent's, to mergeStreamItem.
 * That method copies an item in when none is set, appends segments when both sides are
 * UrlRepresentation, and otherwise keeps its own item and logs a warning.
 */
package dash.manifest

import com.briridor.common.utility.Logger
import media.manifest.ManifestType2 as ManifestType
import media.manifest.Segment

// Segment base that inherits missing attributes and stream items from its parent chain
data class DashManifestHashSegmentBase(var baseUrl: String,
                                  var streamItem: DashStreamItem? = null,
                                  var dashRepresentation: DashRepresentation? = null,
                                  var parent: DashManifestHashSegmentBase? = null,
                                  var mimeType: String? = parent?.mimeType,
                                  var manifestType: ManifestType = parent?.manifestType
                                  ?: ManifestType.ManifestTypeBitrate,
                                  var attributes: Map<String, String> = mutableMapOf()) {
    init {
        // Copying the mutable property into a local lets the compiler smart-cast it to non-null
        // below.
        val parent = this.parent
        // Keys from both maps are kept and the child's value wins, so child {a=1} over parent
        // {a=2,b=3} gives {a=1,b=3}; with no parent the map stays as given.
        this.attributes = parent?.let {
            (attributes.keys + parent.attributes.keys).associate { key -> Pair(key, attributes[key] ?: parent.attributes[key] ?: "") }.toMutableMap()
        } ?: attributes

        if (parent != null) {
            parent.streamItem?.let { s ->
                mergeStreamItem(s)
            }

            // The grandparent comes second, so when both this item and the grandparent's are
            // UrlRepresentation, its segments land after the ones already held.
            parent.parent?.streamItem?.let {
                mergeStreamItem(it)
            }
        }
    }

    fun mergeStreamItem(item: DashStreamItem) {
        if (streamItem == null) {
            streamItem = when (item) {
                // Copy the item while keeping its concrete type
                is DashTemplateStreamItem -> DashTemplateStreamItem(item)
                is UrlRepresentation -> UrlRepresentation(item)
                else -> DashStreamItem(item)
            }
        } else {
            if (streamItem is UrlRepresentation && item is UrlRepresentation) {
                // Append the given segments, numbered after the existing ones
                streamItem?.let { selfStream ->
                    val idx = selfStream.segments.size
                    // Incoming segments are renumbered from the current size: with 2 existing and
                    // 3 incoming, the new ones get indices 2, 3 and 4.
                    selfStream.segments += item.segments.mapIndexed { i, segment ->
                        Segment(idx + i, segment.segmentUrl, segment.duration, segment.startOffset, segment.endOffset)
                    }
                }
            } else {
                Logger.warn("Child stream item overrides a parent stream item in the dash manifest")
            }
        }
    }
}
