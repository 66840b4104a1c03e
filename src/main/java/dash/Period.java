package dash;

import com.briridor.virtuososdk.manifestparsing.ManifestIOException;
import fs.ManifestParsingContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds information about a dash period. 
 */
public class Period extends DashElement {
	
	
	public String baseUrl ;
	public final SegmentInfo segmentInfo ;
	public final List<AdaptationSet> adaptationSets;
	public final long start ;
	public long duration;
	/**
	 * Create a multimedia period from the specified parameters. Normally this would not be called outside of the class
	 */
	public Period(String baseLocation, String text, String baseUrl, long start, long duration, List<DashElement> children, List<AdaptationSet> adaptationSets,SegmentInfo segmentInfo){
		// Default to the start passed in, which is the previous period's end or -1. Duration is -1
		// when absent.
		super("Period", baseLocation, baseLocation, text, children);
		this.baseUrl = baseUrl;
		this.adaptationSets = adaptationSets;
		this.segmentInfo = segmentInfo;
		this.start = start;
		this.duration = duration;
	}
	
	/**
	 *  Parse the Period from the provided XPP3 stream. A ManifestIOException will be raised if the call to XmlPullParser.next() results in an 
	 *  IOException.
	 *  XmlPullParserException exceptions will be raised if the stream is not a valid MPEG DASH stream or the next() call results in 
	 *  a XmlPullParserException
	 * @param parser - the Xpp3 parser
	 * @param baseUrl - url to use as a base for url resolutions. 
	 * @throws XmlPullParserException
	 * @throws ManifestIOException
	 */
	public static Period parse(XmlPullParser parser, String baseUrl, long defaultPeriodStart, ManifestParsingContext ctx) throws XmlPullParserException, ManifestIOException {
		
		String baseLocation = AttributeReader.readId(parser);
		
		long start = TagUtils.getLongAttribute(parser, "start", defaultPeriodStart);
		long duration = TagUtils.getLongAttribute(parser, "duration", -1L);
		String xml = null;
		boolean found = false;
		List<DashElement> children = new ArrayList<DashElement>();
		List<AdaptationSet> adaptationSets = new ArrayList<AdaptationSet>();
		SegmentInfo segmentInfo = null;
		try {
			do {
				parser.next();
				if (TagUtils.isStartTag(parser, "BaseURL"))
				{
					// Only the first BaseURL applies. Later ones are dropped.
					if (!found)
					{
						found = true;
						baseUrl = DashElement.parseBaseUrl(parser, baseUrl, children);
					}
				}
				else if (TagUtils.isStartTag(parser,"AdaptationSet"))
				{
					// Each AdaptationSet gets the segment info parsed before it. A SegmentBase,
					// SegmentList or SegmentTemplate that comes after an AdaptationSet is not
					// passed to that set.
					adaptationSets.add(AdaptationSet.parse(parser, baseUrl, segmentInfo, ctx));
				}
				else if (TagUtils.isStartTag(parser,"SegmentBase"))
				{
					segmentInfo = SegmentBase.parse(parser, baseUrl, null);
				}
				else if (TagUtils.isStartTag(parser,"SegmentList"))
				{
					segmentInfo = SegmentList.parse(parser, baseUrl, null);
				}
				else if (TagUtils.isStartTag(parser,"SegmentTemplate"))
				{
					segmentInfo = SegmentTemplate.parse(parser, baseUrl, null);
				}
				else if (TagUtils.isText(parser))
				{
					xml = parser.getText();
				}
				else if (TagUtils.isElementStart(parser))
				{
					children.add(DashElement.parseElement(parser));
				}
				
			} while (!TagUtils.isEndTag(parser, "Period"));
		} catch (IOException e) {
			if (e instanceof ManifestIOException)
			{
				throw (ManifestIOException)e;
			}
			String error = "Failed to parse period with IO error";
			if (e.getMessage() != null)
			{
				error += " " + e.getMessage();
			}
			// Other IO errors are wrapped with code 96, with the original message appended.
			ManifestIOException ex = new ManifestIOException (error, "", 96, "VirtuosoPeriod");
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
		return new Period(baseLocation, xml, baseUrl, start, duration, children, adaptationSets, segmentInfo);
	}
	
	/**
	 * Creates the XML for the contents of this multimedia period.
	 */
	@Override
	public String serialize (int level) {
		// Segment info is rendered before the adaptation sets.
		StringBuffer result = new StringBuffer();
		if (segmentInfo != null)
		{
			result.append(segmentInfo.renderAt(level));
		}
		for (AdaptationSet p : adaptationSets)
		{
			result.append(p.renderAt(level));
		}
		return result.toString();
	}
	
	@Override
	public void setBaseLocation(String baseLocation)
	{
		super.setBaseLocation(baseLocation);
		// The base URL is re-resolved against the new location.
		if (this.baseUrl != null)
		{
			this.baseUrl = resolveUrl(this.baseUrl, baseLocation);
		}
	}

	public long getDurationMs()
	{
		// Multiplies by 1000, so duration is treated as seconds. An unknown duration of -1 gives
		// -1000.
		return duration * 1000;
	}

}
