/*
 * Reads a DASH AdaptationSet element from an XML pull parser into a model object and renders it
 * back out. parse reads the set-level attributes first. It then walks child events until the
 * closing tag, passing the current base URL and segment info into each Representation it meets, so
 * document order decides what each Representation inherits. The media type comes from the
 * contentType attribute, then from the set's mime type, then from the first Representation's mime
 * type. When rendering, the set's segment info is written first and then pushed onto every
 * Representation before that Representation renders.
 */
package dash;

import android.text.TextUtils;

import com.briridor.virtuososdk.manifestparsing.ManifestIOException;

import app.media.MimeTypeUtil;
import fs.ManifestParsingContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdaptationSet extends DashElement {

    /**
     * Parses an AdaptationSet element together with its BaseURL, Representation and segment children.
     */
    public static AdaptationSet parse(
            final XmlPullParser xpp,
            final String baseUrl,
            final SegmentInfo base,
            final ManifestParsingContext manifestParsingContext
    ) throws XmlPullParserException, ManifestIOException {
        final String attributes;
        int contentType;
        final String lang;
        String mimeType;
        final String id;
        final String group;
        final int width;
        final int height;
        final String codecs;
        final List<DashElement> children = new ArrayList<>();
        final List<Representation> representations = new ArrayList<>();
        // Each text event overwrites this, so only the last text chunk inside the element is kept.
        String value = null;
        boolean baseset = false;

        attributes = AttributeUtils.readAttributes(xpp);
        // -1 means the contentType attribute is missing or is not audio, video or text; the mime
        // types below are tried in that case.
        contentType = parseContentType(xpp);
        //Attributes define the general parameters for all the representations
        lang = TagUtils.getAttribute(xpp, "lang");
        mimeType = TagUtils.getAttribute(xpp, "mimeType");
        id = TagUtils.getAttribute(xpp, "id");
        group = TagUtils.getAttribute(xpp, "group");
        width = TagUtils.getIntAttribute(xpp, "width");
        height = TagUtils.getIntAttribute(xpp, "height");
        codecs = xpp.getAttributeValue(null, "codecs");
        String tmpBaseUrl = baseUrl;
        // Starts as the inherited segment info and is replaced whenever a SegmentBase, SegmentList
        // or SegmentTemplate child is parsed, so a Representation sees only segment elements that
        // come before it in the document.
        SegmentInfo si = base;
        try {
            do {
                xpp.next();
                if (TagUtils.isTag(xpp, "BaseURL")) {
                    // Only the first BaseURL child changes the base URL; later ones are skipped
                    // entirely and are not added to children either.
                    if (!baseset) {
                        baseset = true;
                        tmpBaseUrl = parseBaseUrl(xpp, tmpBaseUrl, children);
                    }
                } else if (TagUtils.isTag(xpp, "Representation")) {
                    // The Representation receives the base URL and segment info current at this
                    // point, plus the set-level mimeType, lang and codecs, which is why the order
                    // of sibling elements matters.
                    representations.add(Representation.parse(xpp, tmpBaseUrl, mimeType, lang, codecs, si));
                } else if (TagUtils.isTag(xpp, "SegmentBase")) {
                    // The current segment info is cast to the matching subtype and handed to the
                    // sub-parser as its base; the result becomes the new current value.
                    si = SegmentBase.parse(xpp, tmpBaseUrl, (SegmentBase)si);
                } else if (TagUtils.isTag(xpp, "SegmentList")) {
                    si = SegmentList.parse(xpp, tmpBaseUrl, (SegmentList)si);
                } else if (TagUtils.isTag(xpp, "SegmentTemplate")) {
                    si = SegmentTemplate.parse(xpp, tmpBaseUrl, (SegmentTemplate)si);
                } else if (TagUtils.isText(xpp)) {
                    value = xpp.getText();
                } else if (TagUtils.isChild(xpp)) {
                    final DashElement child = DashElement.parseChild(xpp);
                    children.add(child);
                }
            } while (!TagUtils.isEndTag(xpp, "AdaptationSet"));
        } catch (IOException e) {
            // A ManifestIOException is itself an IOException, so it is rethrown unchanged instead
            // of being wrapped a second time.
            if (e instanceof ManifestIOException)
                throw (ManifestIOException)e;

            ManifestIOException mpe = new ManifestIOException(
                    null != e.getMessage() ? "Failed to parse adaptationset with IO error " + e.getMessage() : "Failed to parse adaptationset with IO error",
                    "",
                    126,
                    "VirtuosoAdaptationSet");
            // Copying the stack trace keeps the original failure site visible in the wrapped
            // exception.
            mpe.setStackTrace(e.getStackTrace());
            throw mpe;
        }

        // Because of the assignment inside the condition, contentType is resolved from the set's
        // mimeType whenever the attribute was absent, even with no representations; the fallback
        // runs only if that also gives -1. Example: no contentType, an unmatched set mimeType,
        // first representation "audio/mp4", so mimeType becomes "audio/mp4" and contentType 3.
        if ((-1 == contentType && (-1 == (contentType = resolveMediaType(mimeType, manifestParsingContext))) && representations.size() > 0)) {
            // Fall back to the mime type of the first representation
            String tempMimeType = representations.get(0).mimeType;
            // An empty or identical mime type is skipped, since it would give the same -1 again.
            if (!TextUtils.isEmpty(tempMimeType) && !tempMimeType.equals(mimeType)) {
                mimeType = tempMimeType;
                contentType = resolveMediaType(mimeType, manifestParsingContext);
            }
        }

        return new AdaptationSet(attributes, value, tmpBaseUrl, contentType, lang, mimeType, codecs, id, group, width, height, children, representations, si);

    }

    /**
     * Tests audio, then video, then the remaining supported kinds, returning 3, 2, 5 or -1; the
     * first passing test wins, and a matching prefix short-circuits before the parsing context is
     * asked. Null or empty input gives -1 without consulting the context.
     */
    public static int resolveMediaType(final String mimeType, final ManifestParsingContext manifestParsingContext) {
        final int contentType;
        if (!TextUtils.isEmpty(mimeType)) {

            if (mimeType.startsWith("audio") || manifestParsingContext.isSupported(8, 3, mimeType, null)) {
                contentType = 3;
            } else if (mimeType.startsWith("video") || manifestParsingContext.isSupported(8, 2, mimeType, null)) {
                contentType = 2;
            } else if (MimeTypeUtil.isSupportedMimeTypeWithHints(mimeType, null) ||
                    manifestParsingContext.isSupported(8, 4, mimeType, null) ||
                    manifestParsingContext.isSupported(8, 5, mimeType, null)) {

                contentType = 5;
            } else {
                contentType = -1;
            }
        } else {
            contentType = -1;
        }

        return contentType;
    }

    /**
     * Uses only the prefix of the contentType attribute: "audio..." gives 3, "video..." 2,
     * "text..." 5, and anything else, including a missing or empty attribute, gives -1, the same
     * codes resolveMediaType returns.
     */
    public static int parseContentType(final XmlPullParser xpp) {
        int result = -1;
        String contentType = xpp.getAttributeValue(null, "contentType");
        if (!TextUtils.isEmpty(contentType)) {
            if (contentType.startsWith("audio")) {
                result = 3;
            } else if (contentType.startsWith("video")) {
                result = 2;
            } else if (contentType.startsWith("text")) {
                result = 5;
            }
        }
        return result;
    }

    public AdaptationSet(final String atrs,
                          final String value,
                          final String baseUrl,
                          final int mediaType,
                          final String lang,
                          final String mimeType,
                          final String codecs,
                          final String id,
                          final String group,
                          final int width,
                          final int height,
                          final List<DashElement> children,
                          final List<Representation> representations,
                          final SegmentInfo si) {
        super("AdaptationSet", atrs, atrs, value, children);
        this.mediaType = mediaType;
        this.baseUrl = baseUrl;
        this.representations = representations;
        this.lang = lang;
        this.mimeType = mimeType;
        this.codecs = codecs;
        this.id = id;
        this.group = group;
        this.width = width;
        this.height = height;
        this.segmentInfo = si;
    }

    /**
     * Not final, so applyBaseUrl can rewrite it after parsing.
     */
    public String baseUrl;
    public final int mediaType;
    public final String id;
    public final String group;
    public final List<Representation> representations;
    public final String lang;
    public final String mimeType;
    public final String codecs;
    public int width;
    public int height;

    public final SegmentInfo segmentInfo;
    /**
     * Neither parse nor the constructor sets this, so it stays 0 unless assigned after
     * construction.
     */
    public int sequence;

    @Override
    public boolean equals(Object o) {
        // Equality uses only id, group, baseUrl, lang and mimeType; media type, codecs,
        // dimensions, segment info and representations are ignored.
        if (null != o && o instanceof AdaptationSet) {
            AdaptationSet as = (AdaptationSet) o;
            if (equalStrings(id, as.id) && equalStrings(group, as.group) && equalStrings(baseUrl, as.baseUrl) && equalStrings(lang, as.lang) && equalStrings(mimeType, as.mimeType)) {
                return true;
            }
        }
        return false;
    }

    public boolean equalStrings(String str1, String str2) {
        // Two nulls count as equal; a null and a non-null never do.
        return (null == str1) ? null == str2 : str1.equals(str2);
    }

    @Override
    public String renderChildren(int level) {
        StringBuffer buffer = new StringBuffer();
        if (null != segmentInfo) {
            buffer.append(segmentInfo.render(level));
        }
        Iterator<Representation> itr = representations.iterator();
        while (itr.hasNext()) {
            Representation r = itr.next();
            // pass the adaptation set's segment info down to the representation
            r.setSegmentInfo(this.segmentInfo);
            buffer.append(r.render(level));
        }
        return buffer.toString();
    }

    @Override
    public void applyBaseUrl(String baseUrl) {
        super.applyBaseUrl(baseUrl);
        // A set without its own base URL keeps null rather than taking the parent's; otherwise its
        // base is resolved against the one passed in.
        if (null != this.baseUrl) {
            this.baseUrl = resolveUrl(this.baseUrl, baseUrl);
        }
    }
}
