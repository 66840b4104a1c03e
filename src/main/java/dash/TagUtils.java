package dash;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Event tests and attribute readers for the MPD pull parser. Tag names are compared as written
 * in the document (the parser does not process namespaces).
 */
public final class TagUtils {

    private TagUtils() {
    }

    public static boolean isStartTag(XmlPullParser parser, String name) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.START_TAG && name.equals(parser.getName());
    }

    /** Same test as {@link #isStartTag}: the parser sits on the start tag of the named element. */
    public static boolean isTag(XmlPullParser parser, String name) throws XmlPullParserException {
        return isStartTag(parser, name);
    }

    /**
     * True on the end tag of the named element. Reaching the end of the document first means the
     * element was never closed, which is reported as a parse error.
     */
    public static boolean isEndTag(XmlPullParser parser, String name) throws XmlPullParserException {
        int event = parser.getEventType();
        if (event == XmlPullParser.END_DOCUMENT) {
            throw new XmlPullParserException("Unexpected end of document inside <" + name + ">", parser, null);
        }
        return event == XmlPullParser.END_TAG && name.equals(parser.getName());
    }

    /** True on a text or CDATA event that holds more than white space. */
    public static boolean isText(XmlPullParser parser) throws XmlPullParserException {
        int event = parser.getEventType();
        if (event == XmlPullParser.CDSECT) {
            return true;
        }
        return event == XmlPullParser.TEXT && !parser.isWhitespace();
    }

    /** True on the start tag of any element. */
    public static boolean isElementStart(XmlPullParser parser) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.START_TAG;
    }

    /** True on the start tag of a child element that the caller has no dedicated branch for. */
    public static boolean isChild(XmlPullParser parser) throws XmlPullParserException {
        return isElementStart(parser);
    }

    public static String getAttribute(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }

    /** The integer value of the attribute, or -1 when it is absent or not a number. */
    public static int getIntAttribute(XmlPullParser parser, String name) {
        return getIntAttribute(parser, name, -1);
    }

    public static int getIntAttribute(XmlPullParser parser, String name, int defaultValue) {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The attribute as a whole number. An xs:duration value ("PT1H2M3.5S") is converted to whole
     * seconds; a plain number is taken as is. Absent or unreadable values give defaultValue.
     */
    public static long getLongAttribute(XmlPullParser parser, String name, long defaultValue) {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            return defaultValue;
        }
        value = value.trim();
        if (value.length() == 0) {
            return defaultValue;
        }
        try {
            if (value.startsWith("P") || value.startsWith("-P")) {
                return (long) parseDurationSeconds(value);
            }
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Parses an xs:duration (PnYnMnDTnHnMnS) into seconds. Years and months count as 365 and 30
     * days.
     */
    public static double parseDurationSeconds(String value) {
        boolean negative = value.startsWith("-");
        String s = negative ? value.substring(1) : value;
        if (!s.startsWith("P")) {
            throw new NumberFormatException("Not a duration: " + value);
        }
        double seconds = 0;
        boolean inTime = false;
        int start = 1;
        for (int i = 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == 'T') {
                inTime = true;
                start = i + 1;
                continue;
            }
            if (Character.isDigit(c) || c == '.' || c == ',') {
                continue;
            }
            if (i == start) {
                throw new NumberFormatException("Not a duration: " + value);
            }
            double n = Double.parseDouble(s.substring(start, i).replace(',', '.'));
            switch (c) {
                case 'Y': seconds += n * 365 * 86400; break;
                case 'M': seconds += inTime ? n * 60 : n * 30 * 86400; break;
                case 'W': seconds += n * 7 * 86400; break;
                case 'D': seconds += n * 86400; break;
                case 'H': seconds += n * 3600; break;
                case 'S': seconds += n; break;
                default: throw new NumberFormatException("Not a duration: " + value);
            }
            start = i + 1;
        }
        if (start != s.length()) {
            throw new NumberFormatException("Not a duration: " + value);
        }
        return negative ? -seconds : seconds;
    }
}
