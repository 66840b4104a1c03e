package dash;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the attributes of the element the parser sits on as XML attribute text
 * (' name="value"' for each), so an element can be written out again as it was read.
 */
public final class AttributeUtils {

    private AttributeUtils() {
    }

    /** All attributes of the current start tag, in document order; "" when it has none. */
    public static String readAttributes(XmlPullParser xpp) {
        StringBuilder sb = new StringBuilder();
        int count = xpp.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String prefix = xpp.getAttributePrefix(i);
            String name = xpp.getAttributeName(i);
            if (prefix != null && prefix.length() > 0) {
                name = prefix + ":" + name;
            }
            append(sb, name, xpp.getAttributeValue(i));
        }
        return sb.toString();
    }

    /** The one named attribute of the current start tag, or null when it is absent. */
    public static String readAttribute(XmlPullParser xpp, String name) {
        String value = xpp.getAttributeValue(null, name);
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        append(sb, name, value);
        return sb.toString();
    }

    static void append(StringBuilder sb, String name, String value) {
        sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
    }

    /** Escapes the XML special characters of text or an attribute value. */
    public static String escape(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = null;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            String rep;
            switch (c) {
                case '&': rep = "&amp;"; break;
                case '<': rep = "&lt;"; break;
                case '>': rep = "&gt;"; break;
                case '"': rep = "&quot;"; break;
                default: rep = null;
            }
            if (rep != null) {
                if (sb == null) {
                    sb = new StringBuilder(value.length() + 16);
                    sb.append(value, 0, i);
                }
                sb.append(rep);
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? value : sb.toString();
    }
}
