/*
 * Stream item built from one source URL, its attributes and a base path; segment notifications are
 * accepted but nothing from them is stored.
 */
package dash.manifest;

import androidx.media3.common.C;

import kotlin.collections.MapsKt;

import java.util.Map;

import media.manifest.ManifestType2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UrlRepresentation extends DashStreamItem {
   public UrlRepresentation(final String sourceUrl, final ManifestType2 manifestType, final Map<String, String> attributes, final String basePathUrl) {
      // Java requires the super call first, so the null checks below run after these values reach
      // the parent; the trailing arguments are fixed, one being C.TIME_UNSET.
      super(sourceUrl, manifestType, attributes, basePathUrl, null, 1L, C.TIME_UNSET, 1L);
      Intrinsics.checkNotNullParameter(sourceUrl, "sourceUrl");
      Intrinsics.checkNotNullParameter(manifestType, "manifestType");
      Intrinsics.checkNotNullParameter(attributes, "attributes");
      Intrinsics.checkNotNullParameter(basePathUrl, "basePathUrl");
   }

   public UrlRepresentation(UrlRepresentation copy) {
      // copy is dereferenced in this call before its own null check runs; copyFrom then runs after
      // the main constructor has set the fields.
      this(StringsKt.drop(copy.getSourceUrl(), 0), copy.getManifestType(), MapsKt.toMap(copy.getAttributes()), StringsKt.drop(copy.getBasePathUrl(), 0));
      Intrinsics.checkNotNullParameter(copy, "copy");
      this.copyFrom(copy);
   }

   /**
    * Ignores the representation beyond the null check.
    */
   @Override
   public void addSegment(final DashRepresentation representation, final long segVersion) {
      Intrinsics.checkNotNullParameter(representation, "representation");
   }
}
