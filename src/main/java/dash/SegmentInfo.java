package dash;

import com.briridor.virtuososdk.manifestparsing.ManifestIOException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The segment information of a period, adaptation set or representation (SegmentBase,
 * SegmentList or SegmentTemplate). Values the element does not give are inherited from the
 * segment information of the enclosing level (the parent passed to parse).
 */
public abstract class SegmentInfo extends DashElement {

    public final String baseUrl;
    public final long timescale;
    public final long presentationTimeOffset;
    public final Initialization initialization;

    protected SegmentInfo(String tag, String attributes, String text, List<DashElement> children,
                          String baseUrl, long timescale, long presentationTimeOffset, Initialization initialization) {
        super(tag, attributes, attributes, text, children);
        this.baseUrl = baseUrl;
        this.timescale = timescale;
        this.presentationTimeOffset = presentationTimeOffset;
        this.initialization = initialization;
    }

    /** Resolved URL of the initialization segment, or null without one. */
    public String getInitializationUrl() {
        return initialization != null ? initialization.getResolvedUrl() : null;
    }

    /** Writes the initialization element before the kept children. */
    @Override
    public String serialize(int level) {
        return initialization != null && !children.contains(initialization) ? initialization.render(level) : "";
    }

    /** What the element body held: its Initialization, its other child elements and its text. */
    protected static final class Body {
        Initialization initialization;
        final List<DashElement> children = new ArrayList<>();
        String text;
    }

    /**
     * Reads the body of the segment element the parser sits on, up to its end tag.
     */
    protected static Body parseBody(XmlPullParser xpp, String baseUrl, String tag, int errorCode) throws XmlPullParserException, ManifestIOException {
        Body body = new Body();
        try {
            do {
                xpp.next();
                if (TagUtils.isStartTag(xpp, "Initialization")) {
                    body.initialization = Initialization.parse(xpp, baseUrl);
                } else if (TagUtils.isText(xpp)) {
                    body.text = xpp.getText();
                } else if (TagUtils.isChild(xpp)) {
                    body.children.add(DashElement.parseChild(xpp));
                }
            } while (!TagUtils.isEndTag(xpp, tag));
        } catch (IOException e) {
            if (e instanceof ManifestIOException)
                throw (ManifestIOException) e;
            ManifestIOException mpe = new ManifestIOException(
                    null != e.getMessage() ? "Failed to parse " + tag + " with IO error " + e.getMessage() : "Failed to parse " + tag + " with IO error",
                    "",
                    errorCode,
                    "Virtuoso" + tag);
            mpe.setStackTrace(e.getStackTrace());
            throw mpe;
        }
        return body;
    }

    static long longAttribute(XmlPullParser xpp, String name, long inherited) {
        return TagUtils.getLongAttribute(xpp, name, inherited);
    }

    static String stringAttribute(XmlPullParser xpp, String name, String inherited) {
        String value = xpp.getAttributeValue(null, name);
        return value != null ? value : inherited;
    }

    /** The first kept child with the given tag, or null. */
    public DashElement findChild(String childTag) {
        for (DashElement child : children) {
            if (childTag.equals(child.tag)) {
                return child;
            }
        }
        return null;
    }
}
