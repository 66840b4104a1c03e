/*
 * Media playlist segment extended with download bookkeeping: its flags, retry attempts and local
 * file location. It is mutable only in attempts, localFilePath and initialSegment.
 */
package hls.stream

import media.manifest.Segment

/**
 * Offsets default to -1, the same defaults StreamItem.findSegment compares against, so a segment
 * built without offsets matches a lookup made without them.
 */
open class SegmentItem(index: Int,
                  segmentUrl: String,
                  duration: Float,
                  val downloaded: Boolean=false,
                  val encrypted: Boolean=false,
                  val discontinuous: Boolean=false,
                  val localFileHint: String = "",
                  startOffset: Int = -1,
                  endOffset: Int = -1,
                  var attempts: Int = 0,
                  var localFilePath: String = ""
                  )
    : Segment(index, segmentUrl, duration, startOffset, endOffset)
{
    /** True for the initialisation segment named by an EXT-X-MAP tag. */
    var initialSegment: Boolean = false
}
