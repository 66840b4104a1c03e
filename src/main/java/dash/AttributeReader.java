package dash;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the identity of an MPD element: its attribute text, which the element keeps and writes
 * out again (see {@link AttributeUtils#readAttributes}).
 */
public final class AttributeReader {

    private AttributeReader() {
    }

    public static String readId(XmlPullParser parser) {
        return AttributeUtils.readAttributes(parser);
    }
}
