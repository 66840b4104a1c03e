/*
 * Builds a SegmentList from the MPD element the pull parser is on, and turns its SegmentURL
 * children into media URLs. Any attribute, Initialization or set of SegmentURL entries the element
 * lacks is taken from an enclosing SegmentList. Attributes can only be read while the parser sits
 * on the start tag, so parse reads them all before parseBody reads the children. getMediaUrls and
 * attributeValue then work only on the attribute text stored for each child.
 */
package dash;

import com.briridor.virtuososdk.manifestparsing.ManifestIOException;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SegmentList: explicit SegmentURL entries (kept as children) with a common duration.
 */
public class SegmentList extends SegmentInfo {

    /**
     * Segment duration in timescale units, as given or inherited; -1 when neither this element nor
     * a parent sets it.
     */
    public final long duration;
    /**
     * Number of the first SegmentURL entry; 1 unless given or inherited.
     */
    public final long startNumber;

    public SegmentList(String attributes, String text, List<DashElement> children, String baseUrl, long timescale,
                       long presentationTimeOffset, Initialization initialization, long duration, long startNumber) {
        super("SegmentList", attributes, text, children, baseUrl, timescale, presentationTimeOffset, initialization);
        this.duration = duration;
        this.startNumber = startNumber;
    }

    /**
     * Parses the SegmentList the parser sits on; values it does not give come from parent, and a
     * list without SegmentURL entries takes the parent's.
     */
    public static SegmentList parse(XmlPullParser xpp, String baseUrl, SegmentList parent) throws XmlPullParserException, ManifestIOException {
        String attributes = AttributeUtils.readAttributes(xpp);
        // Each value falls back to the parent's, then to a fixed default: timescale 1, offset 0,
        // duration -1, startNumber 1.
        long timescale = longAttribute(xpp, "timescale", parent != null ? parent.timescale : 1L);
        long pto = longAttribute(xpp, "presentationTimeOffset", parent != null ? parent.presentationTimeOffset : 0L);
        long duration = longAttribute(xpp, "duration", parent != null ? parent.duration : -1L);
        long startNumber = longAttribute(xpp, "startNumber", parent != null ? parent.startNumber : 1L);
        Body body = parseBody(xpp, baseUrl, "SegmentList", 146);
        // The element's own Initialization wins, then the parent's; null when there is neither.
        Initialization init = body.initialization != null ? body.initialization : (parent != null ? parent.initialization : null);
        List<DashElement> children = body.children;
        // SegmentURL entries are inherited all or nothing: a list with even one entry of its own
        // keeps only its own. The parent's entries are appended to a copy, so the list parseBody
        // returned is left unchanged.
        if (parent != null && !hasSegmentUrls(children)) {
            children = new ArrayList<>(children);
            for (DashElement el : parent.children) {
                if ("SegmentURL".equals(el.tag)) {
                    children.add(el);
                }
            }
        }
        return new SegmentList(attributes, body.text, children, baseUrl, timescale, pto, init, duration, startNumber);
    }

    private static boolean hasSegmentUrls(List<DashElement> children) {
        for (DashElement el : children) {
            if ("SegmentURL".equals(el.tag)) {
                return true;
            }
        }
        return false;
    }

    /** The media URLs of the SegmentURL entries, resolved against the base URL, in order. */
    public List<String> getMediaUrls() {
        List<String> urls = new ArrayList<>();
        for (DashElement el : children) {
            if ("SegmentURL".equals(el.tag)) {
                String media = attributeValue(el.attributes, "media");
                urls.add(resolveUrl(media, baseUrl));
            }
        }
        return urls;
    }

    /** Reads one value out of attribute text as written by {@link AttributeUtils}. */
    static String attributeValue(String attributes, String name) {
        if (attributes == null) {
            return null;
        }
        // The leading space and the opening quote make the match exact, so looking up media does
        // not hit xmedia="...". This needs each attribute written as a space, the name, = and a
        // quote.
        String key = " " + name + "=\"";
        int start = attributes.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        // The value runs to the next quote, so quotes inside values must have been written as
        // &quot;.
        int end = attributes.indexOf('"', start);
        if (end < 0) {
            return null;
        }
        // &amp; is undone last, so written text &amp;lt; comes back as &lt; rather than <.
        return attributes.substring(start, end).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
