/*
 * Builds a SegmentTemplate from the MPD element the pull parser is on, and fills its URL templates
 * for one representation and segment. Any attribute, Initialization or SegmentTimeline the element
 * lacks is taken from an enclosing template. parse reads every attribute while the parser still
 * sits on the start tag, then lets parseBody read the children. expand scans a template once from
 * left to right, replacing each $...$ pair. It resolves the result against the base URL kept at
 * parse time.
 */
package dash;

import com.briridor.virtuososdk.manifestparsing.ManifestIOException;

import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SegmentTemplate: media and initialization URL templates ($RepresentationID$, $Number$,
 * $Bandwidth$, $Time$), with an optional SegmentTimeline kept as a child.
 */
public class SegmentTemplate extends SegmentInfo {

    /**
     * Media URL template, inherited when absent; null when no level gives one, and expand then
     * returns null.
     */
    public final String media;
    public final String initializationTemplate;
    public final String index;
    /**
     * Segment duration in timescale units; -1 when neither this element nor a parent gives it.
     */
    public final long duration;
    public final long startNumber;

    public SegmentTemplate(String attributes, String text, List<DashElement> children, String baseUrl, long timescale,
                           long presentationTimeOffset, Initialization initialization, String media,
                           String initializationTemplate, String index, long duration, long startNumber) {
        super("SegmentTemplate", attributes, text, children, baseUrl, timescale, presentationTimeOffset, initialization);
        this.media = media;
        this.initializationTemplate = initializationTemplate;
        this.index = index;
        this.duration = duration;
        this.startNumber = startNumber;
    }

    /**
     * Parses the SegmentTemplate the parser sits on; values it does not give come from parent,
     * and a template without a SegmentTimeline takes the parent's.
     */
    public static SegmentTemplate parse(XmlPullParser xpp, String baseUrl, SegmentTemplate parent) throws XmlPullParserException, ManifestIOException {
        String attributes = AttributeUtils.readAttributes(xpp);
        // Each number falls back to the parent's, then to a default: timescale 1, offset 0,
        // duration -1, startNumber 1. The three templates fall back to null.
        long timescale = longAttribute(xpp, "timescale", parent != null ? parent.timescale : 1L);
        long pto = longAttribute(xpp, "presentationTimeOffset", parent != null ? parent.presentationTimeOffset : 0L);
        long duration = longAttribute(xpp, "duration", parent != null ? parent.duration : -1L);
        long startNumber = longAttribute(xpp, "startNumber", parent != null ? parent.startNumber : 1L);
        String media = stringAttribute(xpp, "media", parent != null ? parent.media : null);
        String init = stringAttribute(xpp, "initialization", parent != null ? parent.initializationTemplate : null);
        String index = stringAttribute(xpp, "index", parent != null ? parent.index : null);
        Body body = parseBody(xpp, baseUrl, "SegmentTemplate", 151);
        Initialization initialization = body.initialization != null ? body.initialization : (parent != null ? parent.initialization : null);
        List<DashElement> children = body.children;
        // Only the SegmentTimeline is inherited, and only when this element has none. The parent's
        // timeline object itself is appended to a copy, so the list parseBody returned stays as it
        // was.
        if (parent != null && findChild(children, "SegmentTimeline") == null) {
            DashElement timeline = parent.findChild("SegmentTimeline");
            if (timeline != null) {
                children = new java.util.ArrayList<>(children);
                children.add(timeline);
            }
        }
        return new SegmentTemplate(attributes, body.text, children, baseUrl, timescale, pto, initialization, media, init, index, duration, startNumber);
    }

    private static DashElement findChild(List<DashElement> list, String tag) {
        for (DashElement el : list) {
            if (tag.equals(el.tag)) {
                return el;
            }
        }
        return null;
    }

    /**
     * Fills a URL template for one representation and segment, resolved against the base URL.
     * Identifiers with a width format ($Number%05d$) are honoured.
     */
    public String expand(String template, String representationId, long number, int bandwidth, long time) {
        if (template == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < template.length()) {
            int start = template.indexOf('$', i);
            // With no further $, the remaining text is literal.
            if (start < 0) {
                sb.append(template, i, template.length());
                break;
            }
            int end = template.indexOf('$', start + 1);
            // An opening $ without a closing one is not an identifier: everything from i on, the
            // lone $ included, is copied unchanged.
            if (end < 0) {
                sb.append(template, i, template.length());
                break;
            }
            sb.append(template, i, start);
            String id = template.substring(start + 1, end);
            String format = "%d";
            // An identifier like Number%05d splits into the id Number and the format %05d; without
            // a % the value is printed with %d.
            int pct = id.indexOf('%');
            if (pct >= 0) {
                format = id.substring(pct);
                id = id.substring(0, pct);
            }
            // $$ yields an empty id and stands for one literal $.
            if (id.isEmpty()) {
                sb.append('$');
            } else if ("RepresentationID".equals(id)) {
                sb.append(representationId);
            } else if ("Number".equals(id)) {
                // For example, template seg-$RepresentationID$-$Number%05d$.m4s with id v1 and
                // number 42 gives seg-v1-00042.m4s before resolving. Locale.US keeps the digits
                // ASCII whatever the default locale is. A format that String.format rejects
                // throws.
                sb.append(String.format(Locale.US, format, number));
            } else if ("Bandwidth".equals(id)) {
                sb.append(String.format(Locale.US, format, (long) bandwidth));
            } else if ("Time".equals(id)) {
                sb.append(String.format(Locale.US, format, time));
            } else {
                // An unknown identifier is kept verbatim with both dollar signs and any format, so
                // $Foo%03d$ stays as written.
                sb.append(template, start, end + 1);
            }
            // Scanning resumes after the closing $, so a $ used to close one identifier never
            // opens the next.
            i = end + 1;
        }
        return resolveUrl(sb.toString(), baseUrl);
    }
}
