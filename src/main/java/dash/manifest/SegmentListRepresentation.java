/*
 * Representation whose media segments go into a list supplied by the caller; each addMediaSegment
 * call appends one entry, while init segments pass only a null check.
 */
package dash.manifest;

import java.util.List;

import media.manifest.ManifestType2;
import media.manifest.Segment;
import kotlin.jvm.internal.Intrinsics;
public final class SegmentListRepresentation extends RenditionInfo {
   public final List<Segment> segments;

   public SegmentListRepresentation(final List<Segment> segments, final ManifestType2 manifestType, final String basePathUrl, final PlayerController mediaTemplate, final PlayerController otherTemplate, final List<Representation> representations, final long firstLong, final long secondLong, final long thirdLong) {
      super(manifestType, basePathUrl, mediaTemplate, otherTemplate, representations, firstLong, secondLong, thirdLong);
      Intrinsics.checkNotNullParameter(segments, "segments");
      Intrinsics.checkNotNullParameter(manifestType, "manifestType");
      Intrinsics.checkNotNullParameter(basePathUrl, "basePathUrl");
      Intrinsics.checkNotNullParameter(mediaTemplate, "mediaTemplate");
      // The reference is stored as given, so appended segments show up in the caller's list.
      this.segments = segments;
   }

   /**
    * Only checks the URL; init segments are not kept.
    */
   @Override
   public void addInitSegment(final int segIdx, final String segmentUrl, final boolean firstFlag, final boolean secondFlag, final boolean thirdFlag) {
      Intrinsics.checkNotNullParameter(segmentUrl, "segmentUrl");
   }

   /**
    * Appends a Segment with the index and URL and fixed other arguments; segments must be mutable,
    * since add on a read-only List throws UnsupportedOperationException.
    */
   @Override
   public void addMediaSegment(final int segIdx, final String segmentUrl, final boolean isKF, final boolean secondFlag) {
      Intrinsics.checkNotNullParameter(segmentUrl, "segmentUrl");
      this.segments.add(new Segment(segIdx, segmentUrl, 0.0F, 0, 0, 24, null));
   }
}
