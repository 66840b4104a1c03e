/*
 * Parses one Representation element by stepping through parser events until its end tag. The first
 * BaseURL is resolved against the incoming base and becomes the URL that later segment elements
 * and the result use. SegmentBase, SegmentList and SegmentTemplate children go to their own
 * parsers, with the enclosing segment information as parent only when it is of the same kind.
 * Other children are kept as raw elements so they render again. Mime type, language and codecs
 * fall back to the values passed in from the adaptation set.
 */
package dash;

import com.briridor.virtuososdk.manifestparsing.ManifestIOException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A DASH Representation. Mime type, language and codecs not given on the element come from its
 * adaptation set; segment information not given comes from the enclosing levels.
 */
public class Representation extends DashElement {

    public final String representationId;
    public final String baseUrl;
    public final String mimeType;
    public final String lang;
    public final String codecs;
    public final String frameRate;
    public final String label;
    public final int bandwidth;
    public final int width;
    public final int height;
    /** The segment information given on this representation itself, or null. */
    public final SegmentInfo ownSegmentInfo;
    /** The segment information of the enclosing levels. */
    public SegmentInfo inheritedSegmentInfo;

    public Representation(String attributes, String text, List<DashElement> children, String representationId,
                          String baseUrl, String mimeType, String lang, String codecs, String frameRate, String label,
                          int bandwidth, int width, int height, SegmentInfo ownSegmentInfo, SegmentInfo inheritedSegmentInfo) {
        // Both the identity and the attribute text are the attribute string read from the element,
        // so two representations with identical attributes share an identity.
        super("Representation", attributes, attributes, text, children);
        this.representationId = representationId;
        this.baseUrl = baseUrl;
        this.mimeType = mimeType;
        this.lang = lang;
        this.codecs = codecs;
        this.frameRate = frameRate;
        this.label = label;
        this.bandwidth = bandwidth;
        this.width = width;
        this.height = height;
        this.ownSegmentInfo = ownSegmentInfo;
        this.inheritedSegmentInfo = inheritedSegmentInfo;
    }

    /**
     * Parses the Representation the parser sits on, with its BaseURL, segment information and
     * other children.
     */
    public static Representation parse(XmlPullParser xpp, String baseUrl, String mimeType, String lang, String codecs,
                                       SegmentInfo base) throws XmlPullParserException, ManifestIOException {
        String attributes = AttributeUtils.readAttributes(xpp);
        String id = xpp.getAttributeValue(null, "id");
        String ownMime = xpp.getAttributeValue(null, "mimeType");
        String ownLang = xpp.getAttributeValue(null, "lang");
        String ownCodecs = xpp.getAttributeValue(null, "codecs");
        String frameRate = xpp.getAttributeValue(null, "frameRate");
        String label = xpp.getAttributeValue(null, "label");
        int bandwidth = TagUtils.getIntAttribute(xpp, "bandwidth");
        int width = TagUtils.getIntAttribute(xpp, "width");
        int height = TagUtils.getIntAttribute(xpp, "height");
        List<DashElement> children = new ArrayList<>();
        String text = null;
        // Segment parsers receive whatever base URL is current when they are reached, so a BaseURL
        // that comes after a segment element does not affect that element's URLs.
        String repBaseUrl = baseUrl;
        boolean baseSet = false;
        SegmentInfo own = null;
        try {
            // The first next() moves off the Representation start tag. Child parsers consume
            // through their own end tags, so the loop only sees this element's direct events.
            do {
                xpp.next();
                if (TagUtils.isStartTag(xpp, "BaseURL")) {
                    // Only the first BaseURL applies.
                    if (!baseSet) {
                        baseSet = true;
                        repBaseUrl = parseBaseUrl(xpp, repBaseUrl, children);
                    } else {
                        // Later BaseURL elements do not change the URL but are kept as children so
                        // they are written out again.
                        children.add(parseChild(xpp));
                    }
                } else if (TagUtils.isStartTag(xpp, "SegmentBase")) {
                    // A parent of a different kind is passed as null, so nothing is inherited; for
                    // example, an inherited SegmentTemplate gives a SegmentBase here no timescale.
                    // If several segment elements appear, the last one wins.
                    own = SegmentBase.parse(xpp, repBaseUrl, base instanceof SegmentBase ? (SegmentBase) base : null);
                } else if (TagUtils.isStartTag(xpp, "SegmentList")) {
                    own = SegmentList.parse(xpp, repBaseUrl, base instanceof SegmentList ? (SegmentList) base : null);
                } else if (TagUtils.isStartTag(xpp, "SegmentTemplate")) {
                    own = SegmentTemplate.parse(xpp, repBaseUrl, base instanceof SegmentTemplate ? (SegmentTemplate) base : null);
                } else if (TagUtils.isText(xpp)) {
                    // Each text event replaces the previous one, so only the last text piece is
                    // kept.
                    text = xpp.getText();
                } else if (TagUtils.isChild(xpp)) {
                    children.add(parseChild(xpp));
                }
            } while (!TagUtils.isEndTag(xpp, "Representation"));
        } catch (IOException e) {
            // ManifestIOException is rethrown unchanged. Any other IOException is wrapped with
            // code 131, and the original's stack trace is copied onto the wrapper.
            if (e instanceof ManifestIOException)
                throw (ManifestIOException) e;
            ManifestIOException mpe = new ManifestIOException(
                    null != e.getMessage() ? "Failed to parse representation with IO error " + e.getMessage() : "Failed to parse representation with IO error",
                    "",
                    131,
                    "VirtuosoRepresentation");
            mpe.setStackTrace(e.getStackTrace());
            throw mpe;
        }
        // Example: the adaptation set passes "video/mp4" and the element has no mimeType, so the
        // result has "video/mp4"; an element value would replace it.
        return new Representation(attributes, text, children, id, repBaseUrl,
                ownMime != null ? ownMime : mimeType,
                ownLang != null ? ownLang : lang,
                ownCodecs != null ? ownCodecs : codecs,
                frameRate, label, bandwidth, width, height, own, base);
    }

    /** Sets the segment information of the enclosing levels. */
    public void setSegmentInfo(SegmentInfo segmentInfo) {
        this.inheritedSegmentInfo = segmentInfo;
    }

    /** The segment information that applies: this representation's own, else the inherited one. */
    public SegmentInfo getSegmentInfo() {
        // Own information replaces the inherited one as a whole; field-level inheritance already
        // happened in parse through the parent argument.
        return ownSegmentInfo != null ? ownSegmentInfo : inheritedSegmentInfo;
    }

    /** Writes the representation's own segment information; inherited information stays with its level. */
    @Override
    public String renderChildren(int level) {
        // Inherited information is not written here, so rendering does not repeat the enclosing
        // level's segment element under each representation.
        return ownSegmentInfo != null ? ownSegmentInfo.render(level) : "";
    }
}
