/*
 * Turns the ad rows of one cursor into a single XML string that a video player consumes, either
 * one VAST document or a VMAP document with one ad break per ad. The constructor builds an
 * InlineAd per row, and each one loads its own children. getContent picks the format, builds a DOM
 * through appendVmap or appendVast, serialises it and caches the string. Both builders attach
 * output only for ads whose appendXml succeeds, so ads without local media are left out.
 */
package ads.vast;

import android.database.Cursor;
import android.text.TextUtils;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.ads.IVideoAdPackage;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import app.ads.AdBreakInfo;
import vastparser.VastResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

//******************************************************************************
public class VastAdPackage implements IVideoAdPackage
	{
	//**************************************************************************
	public String cachedXml = null;
	public int id;
	/**
	 * Filled once in the constructor; getContent reads it only on its first successful build.
	 */
	public ArrayList<InlineAd> ads;
	//**************************************************************************
	public VastAdPackage(final int id, final Cursor cur)
		{
		this.id = id;
		ads = new ArrayList<>();
		// Each row triggers the InlineAd child queries, so construction cost grows with the number
		// of rows and their creatives.
		for (boolean more = cur.moveToFirst(); more; more = cur.moveToNext())
			{
			InlineAd ad = new InlineAd(cur);
			ads.add(ad);
			}
		}
	@Override
	public String getContent()
		{
		// The XML is built once and reused; if building throws a caught exception, cachedXml stays
		// null and the next call tries again.
		if (cachedXml == null)
			try
				{
				final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

				final Document doc = documentBuilder.newDocument();
				doc.setXmlStandalone(true);

				// VMAP is used only with more than one ad and a non-empty source id on the first
				// ad; a single ad, or several without that id, yield one VAST holding all ads.
				if (ads.size() > 1 && !TextUtils.isEmpty(ads.get(0).getBreakInfo().getSourceId()))
					appendVmap(doc, ads);
				else
					{
					appendVast(doc, null, ads);
					}

				// The finished DOM is serialised through a default Transformer into a string.
				final DOMSource domSource = new DOMSource(doc);
				StringWriter writer = new StringWriter();
				StreamResult result = new StreamResult(writer);
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer transformer = tf.newTransformer();
				transformer.transform(domSource, result);
				cachedXml = writer.toString();
				}
			catch (ParserConfigurationException | TransformerException ignored)
				{ }
		// Returns null when the parser or transformer failed.
		return cachedXml;
		}
	//**************************************************************************
	public final void appendVmap(final Document doc, final List<InlineAd> ads)
		{
		String prefix = "vmap" + ":";
		Element vmap = doc.createElement(prefix + "VMAP");
		vmap.setAttribute("xmlns:" + "vmap", "http://www.iab.net/videosuite/vmap");
		vmap.setAttribute("version", "1.0");

		for (int i=0; i<ads.size(); i++)
			{
			// Each break gets a list holding just its own ad, so every VASTAdData wraps a VAST
			// with one Ad.
			List <InlineAd> single = new ArrayList<>();
			InlineAd ad = ads.get(i);
			single.add(ad);

			ad.getBreakInfo().getBreakType();
			AdBreakInfo adBreakInfo = ad.getBreakInfo();

			Element adbreak = doc.createElement(prefix + "AdBreak");
			// getTimeOffset() supplies timeOffset, defaulting to "start"; getBreakType() supplies
			// breakType, defaulting to "linear".
			String timeOffset = adBreakInfo.getTimeOffset();
			if (TextUtils.isEmpty(timeOffset))
				timeOffset = "start";
			adbreak.setAttribute("timeOffset", timeOffset);
			String breakType = adBreakInfo.getBreakType();
			if (TextUtils.isEmpty(breakType))
				breakType = "linear";
			adbreak.setAttribute("breakType", breakType);
			if (! TextUtils.isEmpty(adBreakInfo.getBreakId()))
				adbreak.setAttribute("breakId", adBreakInfo.getBreakId());
			if (! TextUtils.isEmpty(adBreakInfo.getRepeatAfter()))
				adbreak.setAttribute("repeatAfter", adBreakInfo.getRepeatAfter());

			Element adsource = doc.createElement(prefix + "AdSource");
			if (! TextUtils.isEmpty(adBreakInfo.getSourceId()))
				adsource.setAttribute("id", adBreakInfo.getSourceId());
			adsource.setAttribute("allowMultipleAds", adBreakInfo.isAllowMulti() ? "true" : "false");
			adsource.setAttribute("followRedirects", adBreakInfo.isFollowRedirects() ? "true" : "false");

			Element vastadata = doc.createElement(prefix + "VASTAdData");
			// A break whose ad has no usable creative is skipped before anything is attached, so
			// it is absent from the VMAP entirely.
			if (!appendVast(doc, vastadata, single))
				{
				Logger.warn("Missing local media for ad break, not adding to document: " + ad.getAdId());
				continue;
				}
			adsource.appendChild(vastadata);
			adbreak.appendChild(adsource);

			// When present, the break's stored tracking text is parsed, and each parsed event
			// becomes a Tracking element with the url as text and the event name as attribute.
			String vmapTracking = adBreakInfo.getVmapTracking();
			if (!TextUtils.isEmpty(vmapTracking))
				{
				Node trackingEvents = doc.createElement(prefix + "TrackingEvents");
				VastResult.TrackingParseState trackingParseState = new VastResult.TrackingParseState();
				trackingParseState.parse(vmapTracking);

				for (VastResult.ParsedTrackingEvent t : trackingParseState.trackingEvents)
					{
					Element tracking = doc.createElement(prefix + "Tracking");
					tracking.appendChild(doc.createTextNode(t.url));
					tracking.setAttribute("event", t.event);
					trackingEvents.appendChild(tracking);
					}
				adbreak.appendChild(trackingEvents);
				}
			vmap.appendChild(adbreak);
			}

		// The VMAP root is attached even when every break was skipped.
		doc.appendChild(vmap);
		}
	//**************************************************************************
	public final boolean appendVast(final Document doc, final Element vastEl, final List<InlineAd> ads)
		{
		Element vast = doc.createElement("VAST");
		// The schema attributes go only on a top-level VAST, not on one nested inside VASTAdData.
		if (vastEl == null)
			{
			vast.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			vast.setAttribute("xsi:noNamespaceSchemaLocation", "vast.xsd");
			}
		vast.setAttribute("version", "3.0");
		boolean ok = false;
		for (InlineAd ad : ads)
			{
			boolean tmp = ad.appendXml(doc, vast);
			// As in InlineAd.appendXml, all ads are tried and ok becomes true once any one
			// succeeds.
			if (ok == false && tmp == false)
				continue;
			ok = true;
			}
		// Nothing is attached unless at least one ad was written, and the result tells appendVmap
		// whether to keep the break.
		if (ok)
			{
			if (vastEl != null)
				vastEl.appendChild(vast);
			else
				doc.appendChild(vast);
			}
		return ok;
		}
	}
