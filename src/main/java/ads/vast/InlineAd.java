/*
 * Maps one stored inline video ad and its child rows (impressions, creatives with their media
 * files, and per-creative tracking events) between content-provider cursors, ContentValues and a
 * VAST Ad element. readCursor reads the ad row and then calls loadChildren, which fills the
 * impression and creative lists and attaches each tracking event to the creative whose creativeid
 * matches. appendXml then writes the InLine tree, calling each Creative's appendXml. An Ad element
 * reaches the VAST parent only when at least one creative has a usable media path. Tracking,
 * impression and error URLs in the output are built from baseUrl and row ids, not from the stored
 * url values.
 */
package ads.vast;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.briridor.common.utility.SdkConfig;
import com.briridor.virtuososdk.ads.vast.VirtuosoAdMediaFile;

import app.ads.AdDetails;
import app.injection.DatabaseHolder;
import ads.store.AdSlotContract;
import ads.store.AdTrackingContract;
import ads.store.AdVideoContract;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

//******************************************************************************
@SuppressWarnings("nls")
public class InlineAd extends AdDetails
	{
	//**************************************************************************
	public static class TrackingEvent
		{
		/**
		 * -1 marks an event that has no stored row yet; toContentValues leaves _id out unless the
		 * id is positive.
		 */
		public int id = -1;
		public String adId;
		/**
		 * The stored url is not what appears in the XML: trackingUrl emits baseUrl followed by
		 * "ads/adtracking/" and the id, with no separator added, so id 42 gives baseUrl +
		 * "ads/adtracking/42".
		 */
		public String url;
		public String name;
		public int type;
		public String videoOffset;
		public String creativeId;
		//----------------------------------------------
		public TrackingEvent(Cursor cur, final int[] cols)
			{
			// Reads by position, so cols must come from columnIndexes on the same cursor, whose
			// array order (_id, adid, url, name, type, videoOffset, creativeid) this matches.
			id = cur.getInt(cols[0]);
			adId = cur.getString(cols[1]);
			url = cur.getString(cols[2]);
			name = cur.getString(cols[3]);
			type = cur.getInt(cols[4]);
			videoOffset = cur.getString(cols[5]);
			creativeId = cur.getString(cols[6]);
			}
		//----------------------------------------------
		public  TrackingEvent(final String adId, final String url, final String name, final int type, final String videoOffset, final String creativeId)
			{
			this.adId = adId;
			this.url = url;
			this.name = name;
			this.type = type;
			this.videoOffset = videoOffset;
			this.creativeId = creativeId;
			}
		//----------------------------------------------
		public static String resolveUrl(final TrackingEvent ting, final String baseUrl)
			{ return ting.trackingUrl(baseUrl); }
		//----------------------------------------------
		public static int[] columnIndexes(final Cursor cur)
			{
			// Looking the indexes up once per cursor lets loadChildren reuse them for every row
			// instead of resolving names on each row.
			return new int[] {
				cur.getColumnIndex("_id"),
				cur.getColumnIndex("adid"),
				cur.getColumnIndex("url"),
				cur.getColumnIndex("name"),
				cur.getColumnIndex("type"),
				cur.getColumnIndex("videoOffset"),
				cur.getColumnIndex("creativeid"),
			};
			}
		//----------------------------------------------
		public final String trackingUrl(String baseUrl)
			{ return baseUrl + "ads/adtracking/" + id; }
		//----------------------------------------------
		public ContentValues toContentValues()
			{
			final ContentValues cv = new ContentValues();
			// A new event (id -1) or id 0 gets no _id value, so only rows that already have a
			// positive id carry one.
			if (id > 0)
				cv.put("_id", id);
			cv.put("adid", adId);
			cv.put("url", url);
			cv.put("name", name);
			cv.put("type", type);
			cv.put("videoOffset", videoOffset);
			cv.put("creativeid", creativeId);
			return cv;
			}
		//----------------------------------------------
		public int getId()
			{ return id; }
		//----------------------------------------------
		public String getName()
			{ return name; }
		//----------------------------------------------
		public String getVideoOffset()
			{ return videoOffset; }

		//----------------------------------------------
		public void setId(int id)
			{ this.id = id; }
		//----------------------------------------------
		public void setVideoOffset(String videoOffset)
			{ this.videoOffset = videoOffset; }
		//----------------------------------------------
		public void setUrl(String trackingUrl)
			{ this.url = trackingUrl; }
		}

	//**************************************************************************
	public static class Impression
		{
		/**
		 * As with TrackingEvent, -1 means unsaved; impressionUrl gives baseUrl + "ads/impression/"
		 * + id, so id 7 yields baseUrl + "ads/impression/7".
		 */
		public int id = -1;
		public String name;
		public String url;
		public String adId;
		//----------------------------------------------
		public Impression(Cursor cur)
			{
			id = cur.getInt(cur.getColumnIndex("_id"));
			name = cur.getString(cur.getColumnIndex("name"));
			url = cur.getString(cur.getColumnIndex("url"));
			adId = cur.getString(cur.getColumnIndex("adid"));
			}
		//----------------------------------------------
		public Impression(final String url, final String name, final String adId)
			{ this.name = name; this.url = url; this.adId = adId; }
		//----------------------------------------------
		public static String resolveUrl(final Impression imp, final String baseUrl)
			{ return imp.impressionUrl(baseUrl); }
		//----------------------------------------------
		public final String impressionUrl(String baseUrl)
			{ return baseUrl + "ads/impression/" + id; }
		//----------------------------------------------
		public ContentValues toContentValues()
			{
			final ContentValues cv = new ContentValues();
			if (id > 0)
				cv.put("_id", id);
			// A null or empty name is left out of the values rather than written.
			if (!TextUtils.isEmpty(name))
				cv.put("name", name);
			cv.put("adid", adId);
			cv.put("url", url);
			// Impressions share the tracking table with tracking events; loadChildren reads type 1
			// rows as impressions and type 0 rows as tracking events, so this constant must stay
			// in step with those queries.
			cv.put("type", 1);
			return cv;
			}
		//----------------------------------------------
		public int getId()
			{ return id; }
		//----------------------------------------------
		public String getName()
			{ return name; }
		//----------------------------------------------
		public String getUrl()
			{ return url; }
		//----------------------------------------------
		public void setId(int id) { this.id = id; }
		}

	//**************************************************************************
	public static class Creative
		{
		public int id;
		public String adId;
		public String creativeId; // optional
		public int sequence;
		public String skipOffset; // optional
		public String mediaId;
		public String duration;
		public int durationSec;
		/**
		 * Key of the AdVideo row that the cursor constructor looks up to fill mediaFile.
		 */
		public int mediaFileId;
		public String delivery;
		public String type;
		public int width;
		public int height;
		public boolean scalable;
		public ArrayList<TrackingEvent> trackingEvents;
		/**
		 * Stays null when no AdVideo row matches mediaFileId, and appendXml then returns false for
		 * this creative.
		 */
		public VirtuosoAdMediaFile mediaFile;

		//----------------------------------------------
		public Creative(Cursor cur, final int[] columnIndexes, final ContentResolver resolver, final String authority)
			{
			// Positions follow Creative.columnIndexes, so both arrays must be changed together.
			id = cur.getInt(columnIndexes[0]);
			adId = cur.getString(columnIndexes[1]);
			creativeId = cur.getString(columnIndexes[2]);
			sequence = cur.getInt(columnIndexes[3]);
			skipOffset = cur.getString(columnIndexes[4]);
			mediaId = cur.getString(columnIndexes[5]);
			duration = cur.getString(columnIndexes[6]);
			durationSec = cur.getInt(columnIndexes[7]);
			mediaFileId = cur.getInt(columnIndexes[8]);
			delivery = cur.getString(columnIndexes[9]);
			type = cur.getString(columnIndexes[10]);
			width = cur.getInt(columnIndexes[11]);
			height = cur.getInt(columnIndexes[12]);
			// The flag is stored as an integer; only 1 reads as true, any other value as false.
			scalable = cur.getInt(columnIndexes[13]) == 1;
			trackingEvents = new ArrayList<>();
			// media file
			Cursor mediaCur = null;
			try
				{
				// A second query per creative row fetches its media file by mediaFileId; the
				// cursor is closed in finally even if reading it throws.
				mediaCur = resolver.query(AdVideoContract.AdVideo.getContentUri(authority),
						AdVideoContract.COLUMNS,
						"_id=?",
						new String[] { Integer.toString(mediaFileId) }, null);
				// An empty result leaves mediaFile null rather than failing construction.
				if (mediaCur != null && mediaCur.moveToFirst())
					mediaFile = new VirtuosoAdMediaFile(mediaCur);
				}
			finally { if (mediaCur != null) mediaCur.close(); }
			}
		//----------------------------------------------
		public Creative(final String adId, final String creativeId, final int sequence, final String skipOffset, final String duration, final int durationSec)
			{
			// An id of -1 marks an unsaved creative; mediaFile is null here, so appendXml returns
			// false until setMediaFileDetails supplies one.
			this.id = -1;
			this.adId = adId; this.creativeId = creativeId; this.sequence = sequence;
			this.skipOffset = skipOffset; this.duration = duration; this.durationSec = durationSec;
			this.trackingEvents = new ArrayList<>();
			}
		//----------------------------------------------
		public static String creativeIdOf(final Creative creative)
			{ return creative.creativeId; }
		//----------------------------------------------
		public static int[] columnIndexes(final Cursor cur)
			{
			return new int[] {
				cur.getColumnIndex("_id"),
				cur.getColumnIndex("adid"),
				cur.getColumnIndex("creativeid"),
				cur.getColumnIndex("seq"),
				cur.getColumnIndex("skip"),
				cur.getColumnIndex("mediaid"),
				cur.getColumnIndex("duration"),
				cur.getColumnIndex("duration_sec"),
				cur.getColumnIndex("mfid"),
				cur.getColumnIndex("delivery"),
				cur.getColumnIndex("type"),
				cur.getColumnIndex("width"),
				cur.getColumnIndex("height"),
				cur.getColumnIndex("scalable"),
			};
			}
		//----------------------------------------------
		public void addTrackingEvent(final TrackingEvent ting)
			{ trackingEvents.add(ting); }
		//----------------------------------------------
		public boolean appendXml(final Document doc, final Element parent, final String baseUrl)
			{
			// The whole Creative subtree is built detached and attached to parent only once a
			// media URL is found.
			Element creative = doc.createElement("Creative");
			if (creativeId != null)
				creative.setAttribute("id", creativeId);
			// Sequence 0 or below writes no sequence attribute.
			if (sequence > 0)
				creative.setAttribute("sequence", Integer.toString(sequence));

			Element linear = doc.createElement("Linear");
			creative.appendChild(linear);
			if (!TextUtils.isEmpty(skipOffset))
				linear.setAttribute("skipoffset", skipOffset);

			// duration
			Node durationEl = doc.createElement("Duration");
			durationEl.appendChild(doc.createTextNode(duration));
			linear.appendChild(durationEl);

			// trackingEvents
			if (trackingEvents.size() > 0)
				{
				// The TrackingEvents wrapper is written only when at least one event is present.
				Node trackingEls = doc.createElement("TrackingEvents");
				linear.appendChild(trackingEls);
				for (TrackingEvent t : trackingEvents)
					{
					Element trackingEl = doc.createElement("Tracking");
					trackingEl.setAttribute("event", t.getName());
					String videoOffset = t.getVideoOffset();
					if (! TextUtils.isEmpty(videoOffset))
						trackingEl.setAttribute("offset", videoOffset);
					// Each Tracking element carries the URL resolved from baseUrl and the event
					// id, not the event's stored url.
					trackingEl.appendChild(doc.createTextNode(TrackingEvent.resolveUrl(t, baseUrl)));
					trackingEls.appendChild(trackingEl);
					}
				}

			// mediaFiles
			Node mediaFileEls = doc.createElement("MediaFiles");
			Element mediaFile = doc.createElement("MediaFile");

			// The MediaFile attributes are filled before validity is checked; if the check fails
			// the whole detached subtree is dropped.
			if (!TextUtils.isEmpty(mediaId))
				mediaFile.setAttribute("id", mediaId);
			mediaFile.setAttribute("delivery", delivery);
			mediaFile.setAttribute("type", type);
			mediaFile.setAttribute("width", Integer.toString(width));
			mediaFile.setAttribute("height", Integer.toString(height));
			mediaFile.setAttribute("scalable", Boolean.toString(scalable));

			// check mediafile is valid
			String mediaUrl = null;
			// Without a media file nothing is attached and false is returned.
			if (this.mediaFile == null)
				return false;
			// A URL is taken only when getFlags() is 10 and getFilePath() is non-empty. Otherwise getFileName() is called on
			// the media file and false is returned before the creative is attached, so parent is
			// left unchanged.
			if (this.mediaFile.getFlags() == 10 && !TextUtils.isEmpty(this.mediaFile.getFilePath()))
				mediaUrl = this.mediaFile.getFilePath();
			if (mediaUrl == null)
				{ this.mediaFile.getFileName(); return false; }
			mediaFile.appendChild(doc.createTextNode(mediaUrl));
			mediaFileEls.appendChild(mediaFile);

			linear.appendChild(mediaFileEls);

			// Attachment happens only on this success path, so a true return means exactly one
			// Creative element was added to parent.
			parent.appendChild(creative);
			return true;
			}
		//----------------------------------------------
		public ContentValues toContentValues()
			{
			// No _id is put here, unlike TrackingEvent and Impression, so the creative's own id
			// never reaches the stored values.
			final ContentValues cv = new ContentValues();
			cv.put("adid", adId);
			cv.put("creativeid", creativeId);
			cv.put("seq", sequence);
			cv.put("skip", skipOffset);
			cv.put("mediaid", mediaId);
			cv.put("duration", duration);
			cv.put("duration_sec", durationSec);
			cv.put("mfid", mediaFileId);
			cv.put("delivery", delivery);
			cv.put("type", type);
			cv.put("width", width);
			cv.put("height", height);
			// The boolean is put as-is; the cursor constructor reads it back with getInt compared
			// to 1.
			cv.put("scalable", scalable);
			return cv;
			}
		//----------------------------------------------
		public String getCreativeId()
			{ return creativeId; }
		//----------------------------------------------
		public int getId()
			{ return id; }
		//----------------------------------------------
		public VirtuosoAdMediaFile getMediaFile()
			{ return mediaFile; }
		//----------------------------------------------
		public ArrayList<TrackingEvent> getTrackingEvents()
			{ return trackingEvents; }
		//----------------------------------------------
		public void setMediaFileDetails(VirtuosoAdMediaFile mediaFile, String mediaId, String delivery, String type, int width, int height, boolean scalable)
			{
			// mediaFileId is not touched here; setMediaFileId must be called separately for
			// toContentValues to write the matching mfid.
			this.mediaFile = mediaFile;
			this.mediaId = mediaId;
			this.delivery = delivery;
			this.type = type;
			this.width = width;
			this.height = height;
			this.scalable = scalable;
			}
		//----------------------------------------------
		public void setMediaFileId(int mediaFileId)
			{ this.mediaFileId = mediaFileId; }
		//----------------------------------------------
		public void setTrackingEvents(ArrayList<TrackingEvent> trackingEvents)
			{ this.trackingEvents = trackingEvents; }
		}

	//**************************************************************************
	public String baseUrl;

	/**
	 * Only its presence matters to appendXml, which writes errorUrl() (baseUrl + "ads/error/" +
	 * dbId) in the Error element instead of this text.
	 */
	public String error;

	public ArrayList<Impression> impressions;
	public ArrayList<Creative> creatives;

	//----------------------------------------------
	public InlineAd()
		{
		// The lists are created before readCursor runs, because loadChildren appends into them.
		impressions = new ArrayList<>();
		creatives = new ArrayList<>();
		// The server URL is read once at construction; later changes to it are not seen by an
		// existing ad.
		baseUrl = SdkConfig.getServerUrl();
		}
	//----------------------------------------------
	public InlineAd(final Cursor cur)
		{ this(); readCursor(cur); }
	//----------------------------------------------
	public InlineAd(final String adId, final int assetId,
					final int sequence, final String adSystem, final String title, final String description, final String error,
					final String url)
		{
		this();
		// dbId -1 marks an ad with no stored row; errorUrl would then end in "/-1".
		this.dbId = -1;
		this.adId = adId; this.assetId = assetId; this.sequence = sequence;
		this.adSystem = adSystem; this.title = title; this.description = description; this.error = error;
		this.url = url;
		this.modifyTime = new DatabaseHolder().getDatabase().getMark();
		this.refreshTime = getExpiryTime();
		}
	//----------------------------------------------
	@Override
	public ContentValues toContentValues()
		{
		// Adds error to whatever the superclass writes for the shared ad columns.
		ContentValues cv = super.toContentValues();
		cv.put("error", this.error);
		return cv;
		}
	//----------------------------------------------
	@Override
	public void readCursor(final Cursor cur)
		{
		super.readCursor(cur);
		error = cur.getString(cur.getColumnIndex("error"));
		// loadChildren runs last and appends to the existing lists without clearing them, so
		// calling readCursor twice on one object would duplicate children.
		loadChildren();
		}
	//----------------------------------------------
	public final String errorUrl()
		{ return baseUrl + "ads/error/" + dbId; }
	//----------------------------------------------
	public boolean appendXml(final Document doc, final Element vast)
		{
		// Ad and InLine stay detached from vast until a creative succeeds, so a failed ad leaves
		// the document untouched.
		Element ad = doc.createElement("Ad");
		ad.setAttribute("id", adId);
		if (sequence > 0)
			ad.setAttribute("sequence", Integer.toString(sequence));

		Node inline = doc.createElement("InLine");
		Node adSystemEl = doc.createElement("AdSystem");
		adSystemEl.appendChild(doc.createTextNode(adSystem));
		inline.appendChild(adSystemEl);

		Node adTitle = doc.createElement("AdTitle");
		adTitle.appendChild(doc.createTextNode(title));
		inline.appendChild(adTitle);

		if (! TextUtils.isEmpty(description))
			{
			Node descriptionEl = doc.createElement("Description");
			descriptionEl.appendChild(doc.createTextNode(description));
			inline.appendChild(descriptionEl);
			}
		// An empty or null error means no Error element is written at all.
		if (! TextUtils.isEmpty(error))
			{
			Node errorEl = doc.createElement("Error");
			errorEl.appendChild(doc.createTextNode(errorUrl()));
			inline.appendChild(errorEl);
			}
		// Impressions
		for (Impression imp : impressions)
			{
			Element impression = doc.createElement("Impression");
			impression.appendChild(doc.createTextNode(Impression.resolveUrl(imp, baseUrl)));
			// The impression name is written as the id attribute; an empty name is still written,
			// only null is skipped.
			if (imp.getName() != null)
				impression.setAttribute("id", imp.getName());
			inline.appendChild(impression);
			}

		Element creativesEl = doc.createElement("Creatives");
		inline.appendChild(creativesEl);

		// creatives
		boolean ok = false;
		// Every creative is tried even after one has succeeded, so all creatives with media are
		// written; ok ends up as the OR of the results, e.g. false, true, false gives true with
		// one Creative element.
		for (Creative c : creatives)
			{
			boolean tmp = c.appendXml(doc, creativesEl, baseUrl);
			if (ok == false && tmp == false)
				continue;
			ok = true; // at least one creative has a media url
			}
		// When no creative succeeded, the already-built InLine tree is discarded and false tells
		// the caller nothing was added.
		if (ok)
			{
			ad.appendChild(inline);
			vast.appendChild(ad);
			}
		return ok;
		}
	//**************************************************************************
	public ArrayList<Impression> getImpressions()
		{ return impressions; }
	//**************************************************************************
	public ArrayList<Creative> getCreatives()
		{ return creatives; }
	//**************************************************************************
	public void loadChildren()
		{
		// All three cursors are declared up front so the finally block can close whichever ones
		// were opened.
		Cursor impCur = null, slotCur = null, trackingCur = null;
		try
			{
			// get impressions
			impCur = resolver.query(AdTrackingContract.AdTracking.getContentUri(authority),
				AdTrackingContract.COLUMNS,
				"adid=? AND type=?",
				new String[] {adId, Integer.toString(1)},
				null);
			// Type 1 rows for this adId become impressions, in the order the query returns them.
			if (impCur != null && impCur.getCount() > 0)
				{
				for (boolean more = impCur.moveToFirst(); more; more = impCur.moveToNext())
					{ impressions.add(new Impression(impCur)); }
				}
			// get creatives
			slotCur = resolver.query(AdSlotContract.AdSlot.getContentUri(authority),
				AdSlotContract.COLUMNS,
				"adid=?",
				new String[] {adId},
				"seq ASC");
			// Creatives come back in ascending seq order, and each one runs its own media-file
			// query inside the Creative constructor.
			if (slotCur != null && slotCur.getCount() > 0)
				{
				int[] columnIndexes = Creative.columnIndexes(slotCur);
				for (boolean more = slotCur.moveToFirst(); more; more = slotCur.moveToNext())
					{
					Creative creative = new Creative(slotCur, columnIndexes, resolver, authority);
					creatives.add(creative);
					}
				}

			// get tracking events (into each creative)
			trackingCur = resolver.query(AdTrackingContract.AdTracking.getContentUri(authority),
				AdTrackingContract.COLUMNS,
				"adid=? AND type=?",
				new String[] {adId, Integer.toString(0)},
				null);
			// Type 0 rows are tracking events; they are attached after the creatives exist because
			// matching needs the creative list.
			if (trackingCur != null && trackingCur.getCount() > 0)
				{
				int[] columnIndexes = TrackingEvent.columnIndexes(trackingCur);
				int creativeIndex = trackingCur.getColumnIndex("creativeid");
				for (boolean more = trackingCur.moveToFirst(); more; more = trackingCur.moveToNext())
					{
					// Each event goes to the first creative whose creativeId matches ignoring
					// case; events with a null creativeid or no match are dropped, and with
					// duplicate creative ids only the earliest creative receives them.
					String creativeId = trackingCur.getString(creativeIndex);
					for (Creative c : creatives)
						if (creativeId != null && creativeId.equalsIgnoreCase(Creative.creativeIdOf(c)))
							{
							c.addTrackingEvent(new TrackingEvent(trackingCur, columnIndexes));
							break;
							}
					}
				}
			}
		finally
			{
			// Closing in finally releases the cursors even when a query or a constructor throws
			// partway through.
			if (impCur != null) impCur.close();
			if (slotCur != null) slotCur.close();
			if (trackingCur != null) trackingCur.close();
			}
		}
	//**************************************************************************
	public void setCreatives(ArrayList<Creative> creatives)
		{ this.creatives = creatives; }
	//**************************************************************************
	public void setImpressions(ArrayList<Impression> impressions)
		{ this.impressions = impressions; }
	}
