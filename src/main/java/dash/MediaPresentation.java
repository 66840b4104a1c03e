/*
 * Parses the root of a DASH manifest from a pull parser into periods, a base URL, text and generic
 * child elements, filling in missing period durations and the total duration from each other. It
 * then narrows each period's adaptation sets to chosen representations by bitrate, resolution,
 * mime type and language. parse builds the object. selectTracks rewrites every period in place and
 * records the chosen bandwidths and video size in public fields, while filterStreams rewrites only
 * the first period. setResolutionFilter must be called before either selection method receives a
 * non-empty resolutions set, because resolutionFilter is dereferenced in that case.
 * AdaptationGroup merges type-3 sets of one language into a single set.
 */
package dash;

import android.util.Log;
import android.text.TextUtils;

import app.manifest.ManifestParseManager;
import manifest.VideoRendition;
import com.briridor.common.utility.Logger;
import com.briridor.dash.mpd.ParserException;
import com.briridor.virtuososdk.client.IDASHManifestRenditionSelector;
import com.briridor.virtuososdk.client.IDASHManifestRenditionSelector.IDASHVideoRendition;
import com.briridor.virtuososdk.client.ILanguageSettings;
import com.briridor.virtuososdk.manifestparsing.ManifestIOException;
import fs.ManifestParsingContext;
import util.UrlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Root element of the manifest, tagged "MPD"; serialize renders only its periods, and every other
 * parsed element sits in the inherited children list.
 */
public class MediaPresentation extends DashElement {

	public String baseUrl ;
	public final List<Period> periods ;
	public final String sourceUrl ;
	public final long duration ;
	/**
	 * Both stay -1 until selectTracks finds a type-2 set, and they keep -1 if the chosen
	 * representation had no positive size.
	 */
	public int videoWidth = -1 ;
	public int videoHeight = -1 ;
	/**
	 * Set by selectTracks from the sequence of the first type-2 and type-3 set of each period, so
	 * the last period processed wins.
	 */
	public int videoBandwidth;
	public int audioBandwidth;
	/**
	 * Null until setResolutionFilter is called; it is only read when a non-empty resolutions set
	 * is passed to a selection method.
	 */
	public ManifestParseManager resolutionFilter = null;
	
	/**
	 * Create a MediaPresentation from the specified properties. This should generally only be used by Factory methods.
	 */
	public MediaPresentation(String baseLocation, String text, long duration, String baseUrl, String sourceUrl, List<DashElement> children, List<Period> periods){
		super("MPD", baseLocation, baseLocation, text, children);
		this.baseUrl = baseUrl;
		this.periods = periods;
		this.sourceUrl = sourceUrl;
		this.duration = duration;
	}
	
	/**
	 *  Parse the MediaPresentation from the provided XPP3 stream. A ManifestIOException will be raised if the call to XmlPullParser.next() results in an 
	 *  IOException.
	 *  ParserException or XmlPullParserException exceptions will be raised if the stream is not a valid MPEG DASH stream or the next() call results in 
	 *  a XmlPullParserException
	 * @param parser - the Xpp3 parser
	 * @param baseEndpoint - the base endpoint for the stream being parsed
	 * @throws XmlPullParserException
	 * @throws ParserException
	 * @throws ManifestIOException
	 */
	public static MediaPresentation parse(XmlPullParser parser, String baseEndpoint, ManifestParsingContext ctx) throws XmlPullParserException, ParserException, ManifestIOException {
		
		// Attributes are read before the first next() call, while the parser still sits on the MPD
		// start tag.
		String baseLocation = AttributeReader.readId(parser);
		// -1 is the "unknown" marker for durations and starts throughout this parse.
		long duration = TagUtils.getLongAttribute(parser, "mediaPresentationDuration", -1L);
		String type = parser.getAttributeValue(null, "type");
		boolean isLive = type != null && "dynamic".equals(type);
		// A dynamic manifest gives its first period no default start (-1), and a static one starts
		// it at 0.
		long nextPeriodStart = isLive ? -1L : 0;
		// Index of the first period whose end could not be computed; -1 means every period end was
		// known.
		int undefinedPeriodIndex = -1;
		// Starts as the endpoint and is replaced by the first BaseURL element, while the endpoint
		// itself is kept as sourceUrl.
		String baseUrl = baseEndpoint;
		String text = null;
		boolean foundBaseUrl = false;
		List<Period> periods = new ArrayList<Period>();
		List<DashElement> children = new ArrayList<DashElement>();
		try {
			do {
				parser.next();
				if (TagUtils.isStartTag(parser, "BaseURL"))
				{
					// Only the first BaseURL is used; later BaseURL start tags are passed over.
					if (!foundBaseUrl)
					{
						foundBaseUrl = true;
						baseUrl = DashElement.parseBaseUrl(parser, baseUrl, children);
					}
				}
				else if (TagUtils.isStartTag(parser, "Period"))
				{
					// Each period gets the running base URL and the previous period's end as its
					// default start.
					Period period = Period.parse(parser, baseUrl, nextPeriodStart, ctx);
					// Example: start 0 and duration 30 give the next period a default start of 30;
					// an unknown duration makes the next default start unknown.
					nextPeriodStart = period.duration == -1L ? -1L : (period.start + period.duration);
					if (nextPeriodStart == -1L && undefinedPeriodIndex < 0) {
					    undefinedPeriodIndex = periods.size();
					  }
					  periods.add(period);
				}
				else if (TagUtils.isText(parser))
				{
					// Each text event overwrites the last, so only the final text before the MPD
					// end tag is kept.
					text = parser.getText();
				}
				else if (TagUtils.isElementStart(parser))
				{
					// Any other start tag becomes a generic child element, which keeps it for
					// later output.
					children.add(DashElement.parseElement(parser));
				}
				
			} while (!TagUtils.isEndTag(parser, "MPD"));
			
			// At least one period is required, and this fails with code 703.
			if (periods.isEmpty()) {
			    throw new ParserException("No periods found.", 703, "VirtuosoMediaPresentationDescription");
			  } else if (undefinedPeriodIndex >= 0) {
			    // A single period with an unknown end takes the manifest duration, or parsing
			    // fails with code 711.
			    if (periods.size() == 1) {
			      if (duration != -1L) {
			        periods.get(0).duration = duration;
			      } else {
			        throw new ParserException("Unable to determine start of period " + undefinedPeriodIndex, 711, "VirtuosoMediaPresentationDescription"); 
			      }
			    } else {
			    	// Each unknown duration is filled from the next period's start, and the last
			    	// period gets the total minus the durations summed so far. Example: total 100,
			    	// starts 0 and 40, both durations unknown: period 0 gets 40, then period 1
			    	// gets 100 - 40 = 60.
			    	long cumUndefinedPeriodTime = 0;
				      for (int i = 0; i < periods.size(); i++) {
				        Period period = periods.get(i);
				        if (period.duration == -1L) {
				          if (i + 1 < periods.size()) {
				            nextPeriodStart = periods.get(i + 1).start;
				            // The next start is also unknown, so no duration can be derived here.
				            if (nextPeriodStart == -1L) {
				              // The next period also has an undefined start time. It's unsafe to
				              // do anything until we parse it.
				              throw new ParserException("Unable to determine start of period " + Integer.toString(i+1), 722, "VirtuosoMediaPresentationDescription");
				            } else {
				              period.duration = nextPeriodStart - period.start;
				              // A zero or negative result means the next period does not start
				              // after this one, so parsing fails with code 727.
				              if (period.duration <= 0)
				              {
				            	  throw new ParserException("Unable to determine duration of period " + Integer.toString(i), 727, "VirtuosoMediaPresentationDescription");
				              }
				            }
				          } else {
				            if (duration != -1L) {
				              period.duration = duration - cumUndefinedPeriodTime;
				            } else {
				              throw new ParserException("Unable to determine duration of period, total duration not set " + Integer.toString(i), 732, "VirtuosoMediaPresentationDescription");
				            }
				          }
				        }
				        cumUndefinedPeriodTime += period.duration ;
				      }
				    }
				  }
			 
			  // Derives the manifest duration when the attribute is absent. Example: starts 0 and
			  // 40, last duration 60 give (40 - 0) + 60 = 100.
			  if (duration == -1L) {
				if (periods.size() == 1) {
					if (periods.get(0).duration != -1L)
					{
						duration = periods.get(0).duration;
					}
					else
					{
						throw new ParserException("Unable to determine duration of manifest", 747, "VirtuosoMediaPresentationDescription");
					}
			    } else {
			      Period lastPeriod = periods.get(periods.size() - 1);
			      duration = (lastPeriod.start - periods.get(0).start) + lastPeriod.duration ;
			    }
			  }
			
			
		} catch (IOException e) {
			// ManifestIOException is passed on unchanged; any other IOException is wrapped with
			// code 751 and keeps the original stack trace.
			if (e instanceof ManifestIOException)
			{
				throw (ManifestIOException)e;
			}
			String message = e.getMessage();
			if (message == null)
			{
				message = "Failed to parse next element with IO error";
			}
			ManifestIOException ex = new ManifestIOException(message, "", 751, "VirtuosoMediaPresentationDescription");
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
		// sourceUrl keeps the endpoint that was passed in, and baseUrl may come from the
		// manifest's own BaseURL.
		return new MediaPresentation(baseLocation, text, duration, baseUrl, baseEndpoint, children, periods);
	}
	
	@Override
	public String serialize (int level) {
		// Only the periods are emitted here; the MPD element's own attributes and children are
		// not.
		StringBuffer result = new StringBuffer();
		for (Period p : periods)
		{
			result.append(p.renderAt(level));
		}
		return result.toString();
	}
	
	@Override
	public String toXml() {
		StringBuffer result = new StringBuffer();
		// The XML declaration is followed by CRLF before the element content.
		result.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("\r\n");		
		result.append(super.toXml());
		return result.toString();
	}

	public void ensureBaseUrl() {
		if(this.baseUrl == null) {
			return;
		}
		
		boolean hasBaseUrl = false;
		if (children != null && children.size() > 0) {
			for (DashElement el : children) {
				if (el.tag == "BaseURL") {
					hasBaseUrl = true;
					break;
				}
			}
		}
		
		if (!hasBaseUrl) {
			ArrayList<DashElement> newChildren = new ArrayList<>(children);
			int slashIndex = baseUrl.lastIndexOf('/');
			int index;
			if(slashIndex == -1) {
				// Not found
				int result[] =  UrlUtils.getUriIndices(baseUrl);
				index = result[1];
			} else {
				index = slashIndex+1;
			}
			// The inserted element has no id, no location and no children, only the directory part
			// as its text.
			DashElement element = new DashElement("BaseURL", null, null, baseUrl.substring(0, index), null);
			newChildren.add(0, element);
			this.children = Collections.unmodifiableList(newChildren);
		}
	}
	
	/**
	 * Case-insensitive substring test of value against the filters. An empty or null filter array,
	 * or an empty value, matches everything, and empty entries are skipped. Example: {"vtt"}
	 * matches "text/VTT". An array of only empty strings matches nothing.
	 */
	public final boolean matchesAny(String match[], String value)
	{
		if (match == null || match.length == 0 || TextUtils.isEmpty(value))
		{
			return true;
		}
		value = value.toLowerCase(Locale.US);
		boolean retval = false;
		for (String m : match)
		{
			if (!TextUtils.isEmpty(m))
			{
				retval = value.contains(m.toLowerCase(Locale.US));
				if (retval)
				{
					break;
				}
			}
		}
		return retval;
	}


	/**
	 * Changes each period in place and returns this. For each period it picks one representation
	 * per type-2 and type-3 set, filters type-5 sets by language and groups type-3 sets by
	 * language. It then records bandwidths and throws code 553 when a period had representations
	 * of a type before filtering and has no set of that type after.
	 */
	public final MediaPresentation selectTracks(long videoBitrate, long audioBitrate, Set<String> resolutions, 
			String subtitleTypes[], ILanguageSettings settings, IDASHManifestRenditionSelector videoSelector)
			throws ParserException
	{
		
		boolean useResolutions = false;
		if ((resolutions != null) && (resolutions.size()>0))
		{
			useResolutions = true;
		}

		boolean foundMidType = false;
		boolean foundMidRate = false;
		boolean foundMidRes = false;
		boolean foundMidLang = false;
		for (Period p : periods)
		{
			ArrayList<AdaptationSet> selected = new ArrayList<AdaptationSet>();
			boolean foundAudio = false;
			boolean foundVideo = false;
			for (AdaptationSet as : p.adaptationSets )
			{
				// Media types: 2 is video, 3 is audio.
				if (as.mediaType == 2 && videoSelector != null)
				{
					// Look through all representations and build up the list of video
					// options. Choose one from the list and save it.
					ArrayList<IDASHVideoRendition> availableRenditions = new ArrayList<IDASHVideoRendition>();
					// The rendition index is the position in as.representations, which is how the
					// selector's answer is mapped back to a representation.
					int i = 0;
					for( Representation rep : as.representations)
					{
						availableRenditions.add(new VideoRendition(i, rep.width, rep.height, rep.bandwidth, rep.frameRate, rep.mimeType, rep.codecs, rep.label));
						i++;
					}
					if (i > 0)
					{
						foundVideo = true;
					}
					// A selector returning null drops the whole set, while foundVideo stays set
					// and so can lead to the 553 exception.
					IDASHVideoRendition selectedVideo = videoSelector.selectRendition(null, availableRenditions);
					if(selectedVideo == null)
					{
						if(Logger.isLoggable(Log.INFO)){
							Logger.info("Null result from manifest track selector. Not adding any items from adaptation set");
						}
						// None selected, remove all for this video set. 
						as.representations.retainAll(new ArrayList<Representation>());
					}
					else
					{
						try
						{
							// The result must be a VideoRendition; an index outside the list
							// clears the set instead of failing.
							Representation selectedRep = as.representations.get(((VideoRendition)selectedVideo).getIndex());
							// sequence carries the chosen bandwidth and is what AdaptationGroup
							// and the bandwidth fields read later.
							as.sequence = selectedRep.bandwidth;
							as.representations.retainAll(Arrays.asList(new Representation[]{selectedRep}));
							if (selectedRep.width > 0 && selectedRep.height > 0) {
								as.width = selectedRep.width;
								as.height =  selectedRep.height;
							}
							selected.add(as);
						}
						catch (IndexOutOfBoundsException e)
						{
							// The selected index is not in the list, so clear the video set and move on.
							Logger.info("Invalid result from manifest track selector. Not adding any items from adaptation set");
							// None selected, remove all for this video set. 
							as.representations.retainAll(new ArrayList<Representation>());
						}	
					}
				}
				else if (as.mediaType == 3 || as.mediaType == 2)
				{
					// foundVideo and foundAudio mean the set had representations before any
					// filtering.
					if (as.mediaType == 2 && as.representations.size() > 0)
					{
						foundVideo = true;
					}
					if (as.mediaType == 3 && as.representations.size() > 0)
					{
						foundAudio = true;
					}

					// A type-3 set whose language is disabled is skipped whole and never reaches
					// selected.
					if (as.mediaType == 3 && !TextUtils.isEmpty(as.lang))					
					{
						if (!settings.isSubtitleEnabled(as.lang))
						{
							continue;
						}
					}
					// Rule: an exact bandwidth match wins, then the highest bandwidth strictly
					// below the target, then the lowest overall. Example: 300, 800 and 450 with
					// target 500 give 450; with target 200 nothing is below it, so 300 is chosen.
					boolean hit = false;
					Representation match = null;
					Representation high = null;
					Representation low = null;
					for (Representation rep : as.representations)
					{
						if (as.mediaType == 3)
						{
							if (!this.matchesAny(subtitleTypes, rep.mimeType))
							{
								foundMidType = true;
								continue;
							}
							if (!settings.isSubtitleEnabled(rep.lang))
							{
								foundMidLang = true;
								continue;
							}
							foundMidLang = true;
						}
						else
						{
							String resolution = null;
							if (rep.width > 0 && rep.height > 0)
							{
								resolution = String.format(Locale.US, "%dx%d", rep.width, rep.height);
							}
							// Resolutions are compared as "WIDTHxHEIGHT", e.g. "1280x720", and
							// representations without a positive size are dropped whenever a
							// resolution set is given.
							if (useResolutions && (resolution == null || !this.resolutionFilter.matchesAnyValue(resolution, resolutions)) )
							{
								foundMidRes = true;
								continue;
							}
							foundMidRate = true;
						}
						// && binds tighter than ||, so each media type is compared only with its
						// own target.
						if (as.mediaType == 3 && (audioBitrate == rep.bandwidth)  ||
								(as.mediaType == 2 && (videoBitrate == rep.bandwidth)))
						{
							hit = true;
							match = rep;
							break;
						}
						if ((high == null || rep.bandwidth > high.bandwidth) && rep.bandwidth < (as.mediaType == 3 ? audioBitrate : videoBitrate))
						{
							high = rep;
						}
						if (low == null || rep.bandwidth < low.bandwidth)
						{
							low = rep;
						}
					}
					if (!hit)
					{
						if (match == null)
						{
							match = (high == null) ? low : high;
						}
					}
					if (match != null)
					{
						as.sequence = match.bandwidth;
						// The set keeps only the chosen representation.
						as.representations.retainAll(Arrays.asList(new Representation[]{match}));
						if (match.width > 0 && match.height > 0)
						{
							as.width = match.width;
							as.height =  match.height;
						}
					}
					else
					{
						// none selected, remove all for this set
						as.representations.retainAll(new ArrayList<Representation>());
					}
					if (as.representations != null && as.representations.size() > 0)
					{
						selected.add(as);
					}
				}
				else if (as.mediaType == 5)
				{
					// A type-5 set without its own language keeps only representations in enabled
					// languages and is dropped if none remain; one with a language is kept whole
					// or dropped by that language.
					if (TextUtils.isEmpty(as.lang))
					{
						// No language on the set, keep only the representations in an enabled language.
						ArrayList<Representation> enabled = new ArrayList<Representation>();
						for (Representation rep : as.representations)
						{
							if (settings.isLanguageEnabled(rep.lang))
							{
								enabled.add(rep);
							}
						}
						as.representations.retainAll(enabled);
						if (as.representations.size() > 0)
						{
							selected.add(as);
						}
						continue;
					}
					if (settings.isLanguageEnabled(as.lang))
					{
						selected.add(as);
					}
				}
				else
				{
					// Sets of any other media type are kept unchanged.
					selected.add(as);
				}
			}			
			// Type-3 sets are grouped by language, with "default" used for a null language; all
			// other sets keep their order in filtered.
			HashMap<String,AdaptationGroup> groups = new HashMap<String, MediaPresentation.AdaptationGroup>();
			ArrayList<AdaptationSet> filtered = new ArrayList<AdaptationSet>();
			for(AdaptationSet as : selected)
			{
				if (as.mediaType == 3)
				{
					String lang = "default";
					if (as.lang != null)
					{
						lang = as.lang;
					}
					AdaptationGroup ag = groups.get(lang);
					if (ag == null)
					{
						// Every group targets the audio bitrate, compared against each set's
						// sequence.
						ag = new AdaptationGroup(lang, audioBitrate);
					}
					ag.add(as);
					groups.put(lang, ag);
				}
				else
				{
					filtered.add(as);
				}
			}
			for(AdaptationGroup group : groups.values())
			{
				AdaptationSet sel = group.selectRepresentation();
				if (sel != null)
				{
					// A group's chosen set goes to the front; when no single set can be chosen,
					// all of the group's sets are appended. HashMap order fixes which group ends
					// up first.
					filtered.add(0, sel);
				}
				else
				{
					filtered.addAll(AdaptationGroup.getSets(group));
				}
			}
			// replace existing
			p.adaptationSets.clear();
			p.adaptationSets.addAll(filtered);
			
			boolean foundAudioPart = false;
			boolean foundVideoPart = false;
			// After regrouping, the first type-3 and the first type-2 set supply the recorded
			// bandwidths and video size.
			for (AdaptationSet as : p.adaptationSets)
			{
				if (!foundAudioPart && as.mediaType == 3 )
				{
					foundAudioPart = true;
					this.audioBandwidth = as.sequence;
				}
				if (!foundVideoPart && as.mediaType == 2 )
				{
					foundVideoPart = true;
					this.videoBandwidth = as.sequence;
					this.videoWidth = as.width ;
					this.videoHeight = as.height ;
				}
				if (foundAudioPart && foundVideoPart)
				{
					break;
				}
			}
			// The flags passed along say which filters (language, type, rate, resolution) dropped
			// representations.
			if ((foundAudio && !foundAudioPart) || (foundVideo && !foundVideoPart))
			{
				throw new ParserException("No valid streams for period with base url: " + p.baseUrl,foundMidLang, foundMidType,foundMidRate, foundMidRes,553, "VirtuosoMediaPresentationDescription");
			}
		}
		return this;
	}
	
	/**
	 * Returns a new presentation whose period list holds the same Period objects, so the first
	 * period's sets are rewritten for this presentation too. Only the first period is filtered.
	 * Each type-2 or type-3 set keeps the representation whose bandwidth equals the target, plus
	 * the highest and lowest. With no exact match, the highest becomes the choice. Example: 300,
	 * 500 and 800 with target 500 keep [500, 800, 300]; with target 600 they keep [800, 300].
	 */
	public final MediaPresentation filterStreams(long videoBitrate, long audioBitrate, Set<String> resolutions, 
			String subtitleTypes[], ILanguageSettings settings)
			throws ParserException
	{
		boolean useResolutions = false;
		if ((resolutions != null) && (resolutions.size()>0))
		{
			useResolutions = true;
		}

		MediaPresentation retval = new MediaPresentation(this.id, this.text, this.duration, this.baseUrl, this.sourceUrl, this.children, new ArrayList<Period>());
		retval.periods.addAll(this.periods);
				
		Period p = retval.periods.get(0);
		ArrayList<AdaptationSet> selected = new ArrayList<AdaptationSet>();
		boolean foundMidLang = false;
		boolean foundMidType = false;
		boolean foundMidRate = false;
		boolean foundMidRes = false;
		for (AdaptationSet as : p.adaptationSets )
		{
			// A type-3 set in a disabled language is skipped whole, and its representations are
			// left as they were.
			if (as.mediaType == 3 && !TextUtils.isEmpty(as.lang) && !settings.isSubtitleEnabled(as.lang))
			{
				continue;
			}
			ArrayList<Representation> filtered = new ArrayList<Representation>();
			if (as.mediaType == 3 || as.mediaType == 2)
			{
				Representation highest = null;
				Representation match = null;
				Representation choice = null;
				Representation lowest = null;
				Representation belowTarget = null;
				for (Representation rep : as.representations)
				{
					if (as.mediaType == 3)
					{
						if (!this.matchesAny(subtitleTypes, rep.mimeType))
						{
							foundMidType = true;
							continue;
						}
						if (!settings.isSubtitleEnabled(rep.lang))
						{
							foundMidLang = true;
							continue;
						}
						foundMidLang = true;
					}
					else
					{
						String resolution = null;
						if (rep.width > 0 && rep.height > 0)
						{
							resolution = String.format(Locale.US, "%dx%d", rep.width, rep.height);
						}
						if (useResolutions && (resolution == null || !this.resolutionFilter.matchesAnyValue(resolution, resolutions)) )
						{
							foundMidRes = true;
							continue;
						}
						foundMidRate = true;
					}
					if (as.mediaType == 3 && (audioBitrate == rep.bandwidth)  ||
							(as.mediaType == 2 && (videoBitrate == rep.bandwidth)))
					{
						match = rep;
					}
					if ((belowTarget == null || rep.bandwidth > belowTarget.bandwidth) && rep.bandwidth < (as.mediaType == 3 ? audioBitrate : videoBitrate))
					{
						belowTarget = rep;
					}
					if (choice != null)
					{
						if (rep.bandwidth < choice.bandwidth && rep.bandwidth > (as.mediaType == 3 ? audioBitrate : videoBitrate))
						{
							choice = rep;
						}
					}
					else
					{
						choice = rep;
					}
					if (highest == null || rep.bandwidth > highest.bandwidth)
					{
						highest = rep;
					}
					if (lowest == null || rep.bandwidth < lowest.bandwidth)
					{
						lowest = rep;
					}
				}
				if (match == null)
				{
					if (highest != null)
					{
						choice = highest;
					}
				}
				else
				{
					choice = match;
				}
				// Keep the chosen representation plus the highest and lowest ones.
				if (choice != null)
				{
					filtered.add(choice);
					// highest and lowest are never null here, because choice is only set when at
					// least one representation passed the filters.
					if (!highest.equals(choice))
					{
						filtered.add(highest);
					}
					if (!lowest.equals(choice) && !highest.equals(lowest))
					{
						filtered.add(lowest);
					}
				}
			}
			else if (as.mediaType == 5)
			{
				// A type-5 set in an enabled language is added as is and skips the clearing below.
				// One in a disabled language is left with no representations and is dropped.
				if (!TextUtils.isEmpty(as.lang))
				{
					if (settings.isLanguageEnabled(as.lang))
					{
						selected.add(as);
						continue;
					}
				}
				else
				{
					for (Representation rep : as.representations)
					{
						if (settings.isLanguageEnabled(rep.lang))
						{
							filtered.add(rep);
						}
					}
				}
			}
			else
			{
				filtered.addAll(as.representations);
			}
			// Representations are replaced in the set's own list, and a set left empty is dropped.
			as.representations.clear();
			as.representations.addAll(filtered);
			if (as.representations.size() > 0)
			{
				selected.add(as);
			}
		}
		// replace existing
		p.adaptationSets.clear();
		p.adaptationSets.addAll(selected);
	
		boolean foundAudioPart = false;
		boolean foundVideoPart = false;
		for (AdaptationSet as : p.adaptationSets)
		{
			if (!foundAudioPart && as.mediaType == 3 )
			{
				foundAudioPart = true;
			}
			if (!foundVideoPart && as.mediaType == 2 )
			{
				foundVideoPart = true;
			}
			if (foundAudioPart && foundVideoPart)
			{
				break;
			}
		}
		// Unlike selectTracks, both a type-3 and a type-2 set must remain, or this fails with code
		// 307.
		if (!foundAudioPart || !foundVideoPart)
		{
			throw new ParserException("No valid streams for period with base url: " + p.baseUrl,foundMidLang, foundMidType,foundMidRate, foundMidRes, 307, "VirtuosoMediaPresentationDescription");
		}
		return retval;
	}
	
	
	public void setResolutionFilter(ManifestParseManager filter)
	{
		resolutionFilter = filter;
	}
	/**
	 * Type-3 sets sharing one language. A single set is chosen by comparing each set's sequence,
	 * the bandwidth of its one kept representation, with the audio bitrate.
	 */
	public static class AdaptationGroup
	{
		public final String groupKey ;
		public ArrayList<AdaptationSet> sets ;
		public final long target;
		
		public AdaptationGroup(String key, long target)
		{
			this.groupKey = key;
			sets = new ArrayList<AdaptationSet>();
			this.target = target;
		}
		
		/**
		 * Returns the group's own list, not a copy.
		 */
		public static ArrayList<AdaptationSet> getSets(AdaptationGroup grp)
		{
			return grp.sets;
		}
		
		/**
		 * A lone set is returned as is. With several, null is returned unless every set has the
		 * same non-ContentProtection children as the first. Then the same rule applies: an exact
		 * sequence match, else the highest below the target, else the lowest. Groups are only made
		 * through add, so sets is never empty here.
		 */
		public AdaptationSet selectRepresentation()
		{
			AdaptationSet retval = null;
			if (sets.size() == 1)
			{
				return sets.get(0);
			}
			else
			{
				// All sets must share the same children apart from ContentProtection, otherwise exit out.
				List<DashElement> firstProtections = sets.get(0).children;
				for (int i = 1; i < sets.size(); i++)
				{
					if (!haveSameProtection(firstProtections, sets.get(i).children))
					{
						return null;
					}
				}
				AdaptationSet low = null;
				AdaptationSet high = null;
				for( AdaptationSet set : sets)
				{
					if (set.sequence == target)
					{
						retval = set;
						break;
					}
					if ((high == null || set.sequence > high.sequence) &&
							set.sequence < this.target)
					{
						high = set;
					}
					if ((low == null || set.sequence < low.sequence) )
					{
						low = set;
					}
				}
				if (retval == null)
				{
					retval = high != null ? high : low;
				}
			}
			return retval;
		}
		
		public void add(AdaptationSet as)
		{
			sets.add(as);
		}
		
		/**
		 * True when both lists hold the same number of non-ContentProtection elements and each
		 * such element of l2 is found in l1. Example: l1 [Role, ContentProtection] and l2 [Role]
		 * match if the two Role elements serialize identically.
		 */
		public boolean haveSameProtection(List<DashElement> l1, List<DashElement> l2)
		{
			boolean retval = false;
			int count1 = 0;
			for (DashElement el : l1)
			{
				if (!el.tag.equalsIgnoreCase("ContentProtection"))
				{
					count1++;
				}
			}
			int count2 = 0;
			retval = true;
			for (DashElement el : l2)
			{
				if (retval && !el.tag.equalsIgnoreCase("ContentProtection"))
				{
					count2++;
					retval = containsElement(l1, el);
				}
			}
			if (retval)
			{
				retval = (count1 == count2);
			}
			return retval;
		}
		
		/**
		 * Elements count as equal when their tags match and their serialized XML is identical.
		 */
		public boolean containsElement(List<DashElement> list, DashElement el)
		{
			boolean retval = false;
			for(DashElement test : list)
			{
				if (test.tag.equals(el.tag) && test.toXml().equals(el.toXml()))
				{
					retval = true;
					break;
				}
			}
			return retval;
		}
	}
}
