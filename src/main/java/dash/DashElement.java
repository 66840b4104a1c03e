package dash;

import android.text.TextUtils;

import util.UrlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An element of an MPD document: its tag, its attribute text (as read, ' name="value"' each), its
 * text and the child elements that the model keeps as they are. Subclasses hold the parsed
 * structure of the elements they model and write it back through {@link #serialize(int)} or
 * {@link #renderChildren(int)}.
 */
public class DashElement {

    public final String tag;
    /** The element's identity: the attribute text it was read with. */
    public final String id;
    public final String attributes;
    public final String text;
    public List<DashElement> children;
    /** The location that relative URLs of this element resolve against, once set. */
    public String baseLocation;

    public DashElement(String tag, String id, String attributes, String text, List<DashElement> children) {
        this.tag = tag;
        this.id = id;
        this.attributes = attributes;
        this.text = text;
        this.children = children != null ? children : new ArrayList<DashElement>();
    }

    /**
     * Reads the element the parser sits on, with all its descendants, up to and including its end
     * tag.
     */
    public static DashElement parseElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        String tag = parser.getName();
        String attributes = AttributeUtils.readAttributes(parser);
        int depth = parser.getDepth();
        StringBuilder text = null;
        List<DashElement> children = new ArrayList<DashElement>();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document inside <" + tag + ">", parser, null);
            } else if (event == XmlPullParser.START_TAG) {
                children.add(parseElement(parser));
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                break;
            } else if (TagUtils.isText(parser)) {
                if (text == null) {
                    text = new StringBuilder();
                }
                text.append(parser.getText());
            }
        }
        return new DashElement(tag, attributes, attributes, text == null ? null : text.toString().trim(), children);
    }

    /** Reads a child element that its parent keeps as is; see {@link #parseElement}. */
    public static DashElement parseChild(XmlPullParser parser) throws XmlPullParserException, IOException {
        return parseElement(parser);
    }

    /**
     * Reads a BaseURL element, keeps it in children and returns its URL resolved against baseUrl
     * (baseUrl itself when the element is empty).
     */
    public static String parseBaseUrl(XmlPullParser parser, String baseUrl, List<DashElement> children) throws XmlPullParserException, IOException {
        DashElement element = parseElement(parser);
        DashElement baseUrlElement = new DashElement("BaseURL", element.id, element.attributes, element.text, element.children);
        if (children != null) {
            children.add(baseUrlElement);
        }
        if (TextUtils.isEmpty(element.text)) {
            return baseUrl;
        }
        return UrlUtils.resolve(baseUrl, element.text);
    }

    /** Resolves url against base; an absolute url is returned as is. */
    public String resolveUrl(String url, String base) {
        return UrlUtils.resolve(base, url);
    }

    /** Sets the location that relative URLs resolve against, here and in the kept children. */
    public void setBaseLocation(String baseLocation) {
        this.baseLocation = baseLocation;
        for (DashElement child : children) {
            child.setBaseLocation(baseLocation);
        }
    }

    /** Applies a new base URL to this element and its kept children. */
    public void applyBaseUrl(String baseUrl) {
        this.baseLocation = baseUrl;
        for (DashElement child : children) {
            child.applyBaseUrl(baseUrl);
        }
    }

    /** The attribute text written in the start tag. */
    public String renderAttributes() {
        return attributes == null ? "" : attributes;
    }

    /** The modelled content below this element (periods, sets, segment info); none by default. */
    public String serialize(int level) {
        return "";
    }

    /** The modelled children of this element; by default what {@link #serialize(int)} writes. */
    public String renderChildren(int level) {
        return serialize(level);
    }

    /** Writes this element, its text, its kept children and its modelled children as XML. */
    public String render(int level) {
        StringBuilder sb = new StringBuilder();
        indent(sb, level);
        sb.append('<').append(tag);
        String attrs = renderAttributes();
        if (!TextUtils.isEmpty(attrs)) {
            attrs = attrs.trim();
            if (attrs.length() > 0) {
                sb.append(' ').append(attrs);
            }
        }
        StringBuilder inner = new StringBuilder();
        for (DashElement child : children) {
            inner.append(child.render(level + 1));
        }
        String modelled = renderChildren(level + 1);
        if (modelled != null) {
            inner.append(modelled);
        }
        boolean hasText = !TextUtils.isEmpty(text);
        if (!hasText && inner.length() == 0) {
            sb.append("/>\r\n");
            return sb.toString();
        }
        sb.append('>');
        if (hasText) {
            sb.append(AttributeUtils.escape(text));
        }
        if (inner.length() > 0) {
            sb.append("\r\n").append(inner);
            indent(sb, level);
        }
        sb.append("</").append(tag).append(">\r\n");
        return sb.toString();
    }

    /** Same as {@link #render(int)}. */
    public String renderAt(int level) {
        return render(level);
    }

    /** The element as an XML fragment. */
    public String toXml() {
        return render(0);
    }

    static void indent(StringBuilder sb, int level) {
        for (int i = 0; i < level; i++) {
            sb.append("  ");
        }
    }
}
