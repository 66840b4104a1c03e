package media.manifest

/**
 * Provides additional information
 * relevant to a particular chunk or segment of the entire media file
 *
 * @property index the index of the `Segment`
 * @property segmentUrl the URL of the `Segment`
 * @property startOffset the starting offset of the `Segment`, -1 if not set
 * @property endOffset the ending offset of the `Segment`, -1 if not set
 */
open class Segment(
    val index: Int,
    val segmentUrl: String,
    val duration: Float,
    var startOffset: Int = -1,
    var endOffset: Int = -1
)
