package dash;

import com.briridor.dash.mpd.ParserException;
import com.briridor.virtuososdk.manifestparsing.ManifestIOException;

import fs.ManifestParsingContext;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads an MPD document into a {@link MediaPresentation}, using the parsing context to classify
 * the media types of its adaptation sets.
 */
public class MpdParser {

    private final ManifestParsingContext context;

    public MpdParser(ManifestParsingContext context) {
        this.context = context;
    }

    /**
     * Parses the MPD read from in; url is the location it was read from, against which relative
     * URLs resolve. The stream is closed when done.
     */
    public MediaPresentation parse(String url, InputStream in) throws ParserException, ManifestIOException, IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespaces are not processed, so prefixed names and xmlns attributes stay as written.
            factory.setNamespaceAware(false);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, null);
            int event = parser.getEventType();
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            if (event != XmlPullParser.START_TAG || !"MPD".equals(parser.getName())) {
                throw new ParserException("Document is not an MPD", 701, url);
            }
            return MediaPresentation.parse(parser, url, context);
        } catch (XmlPullParserException e) {
            throw new ParserException(e, 702, url);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
        }
    }
}
