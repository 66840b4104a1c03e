package vastparser;

import com.briridor.virtuososdk.ads.vast.parser.VastParserException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.Reader;

/**
 * Pull parser for ad responses: a VAST document (InLine ads with linear creatives, media files,
 * impressions and tracking events; Wrapper ads are kept with their tag URI only), or a VMAP
 * document whose ad breaks carry inline VAST data. Element names are matched without their
 * namespace prefix.
 */
public class VastParser {

    /** Error code of the exception for malformed XML. */
    public static final int ERROR_XML = 100;
    /** Error code of the exception for a document whose root is neither VAST nor VMAP. */
    public static final int ERROR_SCHEMA = 101;

    public VastResult parse(Reader reader) throws VastParserException, IOException {
        VastResult result = new VastResult();
        String element = "";
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(reader);
            int ev = xpp.next();
            while (ev != XmlPullParser.START_TAG && ev != XmlPullParser.END_DOCUMENT) {
                ev = xpp.next();
            }
            if (ev == XmlPullParser.END_DOCUMENT) {
                throw new VastParserException("document", ERROR_SCHEMA, null);
            }
            element = name(xpp);
            if ("VAST".equals(element)) {
                result.vast = readVast(xpp);
            } else if ("VMAP".equals(element)) {
                readVmap(xpp, result);
            } else {
                throw new VastParserException(element, ERROR_SCHEMA, null);
            }
        } catch (XmlPullParserException e) {
            throw new VastParserException(element, ERROR_XML, e);
        }
        return result;
    }

    /** Local name of the current element (the part after any namespace prefix). */
    static String name(XmlPullParser xpp) {
        String n = xpp.getName();
        int colon = n == null ? -1 : n.indexOf(':');
        return colon >= 0 ? n.substring(colon + 1) : n;
    }

    static String attr(XmlPullParser xpp, String attrName) {
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String n = xpp.getAttributeName(i);
            int colon = n.indexOf(':');
            if ((colon >= 0 ? n.substring(colon + 1) : n).equals(attrName)) {
                return xpp.getAttributeValue(i);
            }
        }
        return null;
    }

    static int intAttr(XmlPullParser xpp, String attrName, int def) {
        String v = attr(xpp, attrName);
        if (v == null) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean boolAttr(XmlPullParser xpp, String attrName, boolean def) {
        String v = attr(xpp, attrName);
        return v == null ? def : "true".equalsIgnoreCase(v.trim()) || "1".equals(v.trim());
    }

    /** The trimmed text of the current element (CDATA included); the parser ends on its end tag. */
    static String text(XmlPullParser xpp) throws XmlPullParserException, IOException {
        StringBuilder sb = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int ev = xpp.next();
            if (ev == XmlPullParser.START_TAG) depth++;
            else if (ev == XmlPullParser.END_TAG) depth--;
            else if (ev == XmlPullParser.TEXT && depth == 1) sb.append(xpp.getText());
            else if (ev == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("Unexpected end of document");
        }
        return sb.toString().trim();
    }

    /** Skips the current element with all its children; the parser ends on its end tag. */
    static void skip(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int ev = xpp.next();
            if (ev == XmlPullParser.START_TAG) depth++;
            else if (ev == XmlPullParser.END_TAG) depth--;
            else if (ev == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("Unexpected end of document");
        }
    }

    /**
     * Moves to the next child start tag of the element at the given depth; false at the
     * element's end tag.
     */
    static boolean nextChild(XmlPullParser xpp, int depth) throws XmlPullParserException, IOException {
        while (true) {
            int ev = xpp.next();
            if (ev == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("Unexpected end of document");
            if (ev == XmlPullParser.END_TAG && xpp.getDepth() <= depth) return false;
            if (ev == XmlPullParser.START_TAG && xpp.getDepth() == depth + 1) return true;
        }
    }

    /** Reads a VAST element (the parser is on its start tag). */
    VastDocument readVast(XmlPullParser xpp) throws XmlPullParserException, IOException {
        VastDocument doc = new VastDocument();
        doc.version = attr(xpp, "version");
        int depth = xpp.getDepth();
        while (nextChild(xpp, depth)) {
            String n = name(xpp);
            if ("Ad".equals(n)) {
                VastAd ad = readAd(xpp);
                if (ad != null) doc.ads.add(ad);
            } else if ("Error".equals(n)) {
                doc.errors.add(text(xpp));
            } else {
                skip(xpp);
            }
        }
        return doc;
    }

    VastAd readAd(XmlPullParser xpp) throws XmlPullParserException, IOException {
        VastAd ad = new VastAd();
        ad.id = attr(xpp, "id");
        ad.sequence = intAttr(xpp, "sequence", 0);
        int depth = xpp.getDepth();
        while (nextChild(xpp, depth)) {
            String n = name(xpp);
            if ("InLine".equals(n)) {
                ad.inLine = readInLine(xpp);
                ad.source = ad.inLine.adSystem;
            } else if ("Wrapper".equals(n)) {
                readWrapper(xpp, ad);
            } else {
                skip(xpp);
            }
        }
        return ad;
    }

    void readWrapper(XmlPullParser xpp, VastAd ad) throws XmlPullParserException, IOException {
        int depth = xpp.getDepth();
        while (nextChild(xpp, depth)) {
            String n = name(xpp);
            if ("VASTAdTagURI".equals(n)) ad.wrapperUrl = text(xpp);
            else if ("AdSystem".equals(n)) ad.source = text(xpp);
            else skip(xpp);
        }
    }

    VastAd.InLine readInLine(XmlPullParser xpp) throws XmlPullParserException, IOException {
        VastAd.InLine in = new VastAd.InLine();
        int depth = xpp.getDepth();
        while (nextChild(xpp, depth)) {
            String n = name(xpp);
            if ("AdSystem".equals(n)) {
                in.adSystem = text(xpp);
            } else if ("AdTitle".equals(n)) {
                in.title = text(xpp);
            } else if ("Description".equals(n)) {
                in.description = text(xpp);
            } else if ("Error".equals(n)) {
                in.error = text(xpp);
            } else if ("Impression".equals(n)) {
                VastAd.VastImpression imp = new VastAd.VastImpression();
                imp.id = attr(xpp, "id");
                imp.url = text(xpp);
                if (!imp.url.isEmpty()) in.impressions.add(imp);
            } else if ("Creatives".equals(n)) {
                int cdepth = xpp.getDepth();
                while (nextChild(xpp, cdepth)) {
                    if ("Creative".equals(name(xpp))) in.creatives.add(readCreative(xpp));
                    else skip(xpp);
                }
            } else {
                skip(xpp);
            }
        }
        return in;
    }

    VastAd.VastCreative readCreative(XmlPullParser xpp) throws XmlPullParserException, IOException {
        VastAd.VastCreative c = new VastAd.VastCreative();
        c.id = attr(xpp, "id");
        c.adId = attr(xpp, "adId");
        if (c.adId == null) c.adId = attr(xpp, "AdID");
        c.sequence = intAttr(xpp, "sequence", 0);
        int depth = xpp.getDepth();
        while (nextChild(xpp, depth)) {
            if ("Linear".equals(name(xpp))) c.linear = readLinear(xpp);
            else skip(xpp);
        }
        return c;
    }

    VastAd.VastLinear readLinear(XmlPullParser xpp) throws XmlPullParserException, IOException {
        VastAd.VastLinear l = new VastAd.VastLinear();
        l.skipOffset = attr(xpp, "skipoffset");
        int depth = xpp.getDepth();
        while (nextChild(xpp, depth)) {
            String n = name(xpp);
            if ("Duration".equals(n)) {
                l.duration = text(xpp);
                l.durationSec = parseDuration(l.duration);
            } else if ("TrackingEvents".equals(n)) {
                int tdepth = xpp.getDepth();
                while (nextChild(xpp, tdepth)) {
                    if ("Tracking".equals(name(xpp))) {
                        VastAd.VastTrackingEvent e = new VastAd.VastTrackingEvent();
                        e.event = attr(xpp, "event");
                        e.offset = attr(xpp, "offset");
                        e.url = text(xpp);
                        if (e.event != null) l.trackingEvents.add(e);
                    } else {
                        skip(xpp);
                    }
                }
            } else if ("VideoClicks".equals(n)) {
                int vdepth = xpp.getDepth();
                while (nextChild(xpp, vdepth)) {
                    if ("ClickThrough".equals(name(xpp))) l.clickThrough = text(xpp);
                    else skip(xpp);
                }
            } else if ("MediaFiles".equals(n)) {
                int mdepth = xpp.getDepth();
                while (nextChild(xpp, mdepth)) {
                    if ("MediaFile".equals(name(xpp))) {
                        VastAd.VastAdsItem.VastAdsMediaData m = new VastAd.VastAdsItem.VastAdsMediaData();
                        m.id = attr(xpp, "id");
                        m.delivery = attr(xpp, "delivery");
                        m.type = attr(xpp, "type");
                        m.mimeType = m.type;
                        m.width = intAttr(xpp, "width", 0);
                        m.height = intAttr(xpp, "height", 0);
                        m.bitrate = intAttr(xpp, "bitrate", intAttr(xpp, "maxBitrate", 0));
                        m.scalable = boolAttr(xpp, "scalable", false);
                        m.maintainAspectRatio = boolAttr(xpp, "maintainAspectRatio", false);
                        m.codec = attr(xpp, "codec");
                        m.url = text(xpp);
                        if (!m.url.isEmpty()) l.mediaFiles.add(m);
                    } else {
                        skip(xpp);
                    }
                }
            } else {
                skip(xpp);
            }
        }
        return l;
    }

    /** HH:MM:SS(.mmm) to whole seconds; 0 when unreadable. */
    static int parseDuration(String d) {
        if (d == null) return 0;
        String[] parts = d.trim().split(":");
        double secs = 0;
        try {
            for (String p : parts) secs = secs * 60 + Double.parseDouble(p);
        } catch (NumberFormatException e) {
            return 0;
        }
        return (int) secs;
    }

    /** Reads a VMAP element into the result's list of ad breaks. */
    void readVmap(XmlPullParser xpp, VastResult result) throws XmlPullParserException, IOException {
        int depth = xpp.getDepth();
        while (nextChild(xpp, depth)) {
            if (!"AdBreak".equals(name(xpp))) {
                skip(xpp);
                continue;
            }
            VastResult.TrackingParseState st = new VastResult.TrackingParseState();
            st.timeOffset = attr(xpp, "timeOffset");
            st.breakType = attr(xpp, "breakType");
            st.breakId = attr(xpp, "breakId");
            st.repeatAfter = attr(xpp, "repeatAfter");
            int bdepth = xpp.getDepth();
            while (nextChild(xpp, bdepth)) {
                String n = name(xpp);
                if ("AdSource".equals(n)) {
                    st.adSource.sourceId = attr(xpp, "id");
                    st.adSource.allowMultipleAds = boolAttr(xpp, "allowMultipleAds", false);
                    st.adSource.followRedirects = boolAttr(xpp, "followRedirects", false);
                    int sdepth = xpp.getDepth();
                    while (nextChild(xpp, sdepth)) {
                        String sn = name(xpp);
                        if ("VASTAdData".equals(sn) || "VASTData".equals(sn)) {
                            int vdepth = xpp.getDepth();
                            while (nextChild(xpp, vdepth)) {
                                if ("VAST".equals(name(xpp))) st.adSource.vast = readVast(xpp);
                                else skip(xpp);
                            }
                        } else if ("AdTagURI".equals(sn)) {
                            st.adSource.adTagUri = text(xpp);
                        } else {
                            skip(xpp);
                        }
                    }
                } else if ("TrackingEvents".equals(n)) {
                    int tdepth = xpp.getDepth();
                    while (nextChild(xpp, tdepth)) {
                        if ("Tracking".equals(name(xpp))) {
                            String event = attr(xpp, "event");
                            st.tracking.add(new VastResult.ParsedTrackingEvent(event, text(xpp)));
                        } else {
                            skip(xpp);
                        }
                    }
                } else {
                    skip(xpp);
                }
            }
            result.zaltaDor.add(st);
        }
    }
}
