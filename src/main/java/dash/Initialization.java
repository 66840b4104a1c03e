/*
 * Reads a DASH Initialization element, keeping its sourceURL and byte range, and writes them back
 * out as attributes. A range "a-b" is stored as start a and an inclusive length b - a + 1, with -1
 * marking an open or absent end. renderAttributes reverses that arithmetic. The base URL given to
 * parse is kept so getResolvedUrl can combine it with the source URL.
 */
package dash;

import android.text.TextUtils;

import com.briridor.virtuososdk.manifestparsing.ManifestIOException;

import util.UrlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Initialization extends DashElement {
    /**
     * Offset of the first byte; 0 when no range attribute is present.
     */
    public final long rangeStart;
    /**
     * Number of bytes, or -1 when the range has no end or is absent.
     */
    public final long rangeLength;

    public static Initialization parse(final XmlPullParser xpp, final String baseURl) throws XmlPullParserException, ManifestIOException {
        final String attributes;
        final String sourceUrl;
        final String range;
        final String parts[];
        final long start;
        final long length;
        final List<DashElement> children = new ArrayList<>();
        String value = null;
        attributes = AttributeUtils.readAttribute(xpp, "sourceURL");
        sourceUrl = xpp.getAttributeValue(null, "sourceURL");
        range = xpp.getAttributeValue(null, "range");
        if (null != range) {
            // Example: "500-999" splits into two parts, giving start 500 and length 999 - 500 + 1
            // = 500; "500-" gives a single part because split drops trailing empty strings, so
            // length is -1.
            parts = range.split("-");
            start = Long.parseLong(parts[0].trim());

            if (parts.length == 2) {
                length = Long.parseLong(parts[1].trim()) - start + 1;
            } else {
                length = -1;
            }
        } else {
            start = 0;
            length = -1;
        }

        try {
            do {
                xpp.next();
                if (TagUtils.isText(xpp)) {
                    value = xpp.getText();
                } else if (TagUtils.isChild(xpp)) {
                    final DashElement child = DashElement.parseChild(xpp);
                    children.add(child);
                }
            } while (!TagUtils.isEndTag(xpp, "Initialization"));
        } catch (IOException e) {
            if (e instanceof ManifestIOException)
                throw (ManifestIOException)e;
            // Unlike AdaptationSet, the original message is used without a prefix.
            ManifestIOException mpe = new ManifestIOException(
                    null != e.getMessage() ? e.getMessage() : "Failed to parse initialization with IO error",
                    "",
                    96,
                    "VirtuosoInitialization");
            mpe.setStackTrace(e.getStackTrace());
            throw mpe;
        }

        return new Initialization(attributes, value, children, baseURl, sourceUrl, start, length);
    }

    public Initialization(final String atrs, final String value, final List<DashElement> children, final String baseUrl, final String sourceUrl, final long rangeStart, final long rangeLength) {
        super("Initialization", atrs, atrs, value, children);
        this.baseUrl = baseUrl;
        this.sourceUrl = sourceUrl;
        this.rangeStart = rangeStart;
        this.rangeLength = rangeLength;
    }

    @Override
    public String renderAttributes() {
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(sourceUrl)) {
            buffer.append(" sourceURL=\"");
            buffer.append(TextUtils.htmlEncode(sourceUrl));
            buffer.append("\" ");
        }

        // Start 0 with length -1, the default when no range was parsed, writes no range attribute.
        if (rangeStart > 0 || rangeLength > 0) {
            buffer.append(" range=\"");
            buffer.append(rangeStart);
            buffer.append("-");
            if (rangeLength != -1) {
                // Turns the length back into an inclusive end: start 500 with length 500 renders
                // "500-999", while length -1 renders the open form "500-".
                buffer.append(rangeStart + rangeLength - 1);
            }
            buffer.append("\" ");
        }
        return buffer.toString();
    }

    public String baseUrl;
    public String sourceUrl;

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        // Clearing the base means getResolvedUrl passes a null base together with the new source
        // URL.
        this.baseUrl = null;
        this.sourceUrl = sourceUrl;
    }

    public String getResolvedUrl() {
        return UrlUtils.resolve(baseUrl, sourceUrl);
    }
}
