/*
 * Builds a SegmentBase from the element the parser sits on. Each value comes from the element
 * first, then from the parent, and finally from a fixed default: timescale 1, offset 0, no index
 * range, not exact. The body is read by the shared SegmentInfo routine, which reports IO failures
 * with code 141. The initialization is taken from the body, or otherwise from the parent.
 */
package dash;

import com.briridor.virtuososdk.manifestparsing.ManifestIOException;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SegmentBase: one media file per representation, with an optional index range and
 * initialization range.
 */
public class SegmentBase extends SegmentInfo {

    public final String indexRange;
    public final boolean indexRangeExact;

    public SegmentBase(String attributes, String text, List<DashElement> children, String baseUrl, long timescale,
                       long presentationTimeOffset, Initialization initialization, String indexRange, boolean indexRangeExact) {
        super("SegmentBase", attributes, text, children, baseUrl, timescale, presentationTimeOffset, initialization);
        this.indexRange = indexRange;
        this.indexRangeExact = indexRangeExact;
    }

    /**
     * Parses the SegmentBase the parser sits on; values it does not give come from parent.
     */
    public static SegmentBase parse(XmlPullParser xpp, String baseUrl, SegmentBase parent) throws XmlPullParserException, ManifestIOException {
        String attributes = AttributeUtils.readAttributes(xpp);
        long timescale = longAttribute(xpp, "timescale", parent != null ? parent.timescale : 1L);
        long pto = longAttribute(xpp, "presentationTimeOffset", parent != null ? parent.presentationTimeOffset : 0L);
        String indexRange = stringAttribute(xpp, "indexRange", parent != null ? parent.indexRange : null);
        String exact = xpp.getAttributeValue(null, "indexRangeExact");
        // Boolean.parseBoolean gives true only for "true" in any case, so a value such as "1"
        // yields false rather than the parent's value.
        boolean indexRangeExact = exact != null ? Boolean.parseBoolean(exact) : (parent != null && parent.indexRangeExact);
        Body body = parseBody(xpp, baseUrl, "SegmentBase", 141);
        // Without its own Initialization the parent's object itself is reused, so both levels hold
        // the same instance.
        Initialization init = body.initialization != null ? body.initialization : (parent != null ? parent.initialization : null);
        return new SegmentBase(attributes, body.text, body.children, baseUrl, timescale, pto, init, indexRange, indexRangeExact);
    }
}
