/*
 * Downloads a VAST or VMAP document over HTTP, parses it, merges each inline ad into the ad,
 * creative, tracking and video rows it reaches through a ContentResolver, and then schedules a
 * background download for the chosen media files. fetchAsync runs a FetchTask through AsyncTask,
 * while fetchSync calls the same doInBackground and onPostExecute directly on the caller's thread.
 * doInBackground records failures in the task's errorType and errorMessage fields instead of
 * throwing, and onPostExecute turns them into a single observer callback. For each ad, storeAd
 * matches impressions, creatives and tracking events against the stored copy, keeps the matches,
 * creates the rest, and deletes rows the document no longer lists. Every task created by one
 * fetcher shares its parser and its download scheduler.
 */
package ads.vast;

import android.util.Log;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.ads.AdBreakInfo;
import app.injection.DatabaseHolder;
import app.injection.SdkSettings;
import app.work.WorkScheduler;
import ads.store.AdSlotContract;
import ads.store.AdTrackingContract;
import ads.store.AdVideoContract;
import ads.store.VastAdContract;
import ads.vast.InlineAd.Creative;
import ads.vast.InlineAd.Impression;
import ads.vast.InlineAd.TrackingEvent;
import com.briridor.common.utility.Logger;
import com.briridor.common.utility.SdkConfig;
import com.briridor.virtuososdk.ads.vast.VirtuosoAdMediaFile;
import com.briridor.virtuososdk.ads.vast.parser.VastParserException;
import com.briridor.virtuososdk.utility.CommonUtil;
import download.service.DownloadAsset;
import media.MediaFileFactory;
import stream.StreamUtil;
import vastparser.VastAd;
import vastparser.VastDocument;
import vastparser.VastParser;
import vastparser.VastResult;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Class for downloading and parsing VAST ads.
 *
 */
public class AdFetcher
{
	/*********************************************************************************
	 * Members
	 ********************************************************************************/
	public VastParser parser = new VastParser();
	/**
	 * Shared by every task of this fetcher; doInBackground asks it to schedule a background
	 * download whenever at least one ad was stored.
	 */
	public WorkScheduler downloader;
	
	/*********************************************************************************
	 * Public
	 ********************************************************************************/

	/**
	 * Creates new ad fetcher instance.
	 * @param useMonitor - passed on to the download scheduler
	 */
	public AdFetcher(boolean useMonitor) {
		// The flag is passed straight to the scheduler; the fetcher itself never reads it.
		downloader = new WorkScheduler(useMonitor);
	}


	/**
	 * Queues request to asynchronously download the VAST ad data. The callback function
	 * is called on completion to indicate success or failure of request.
	 * @param uri - location of VAST xml
	 * @param asset - the asset the VAST xml is associated with
	 * @param obs - the observer to be notified on completion
	 */
	public void fetchAsync(URL uri, DownloadAsset asset, FetchObserver obs) {
		// Both checks run on the caller's thread before any task exists, so a missing argument
		// fails immediately instead of inside the background work.
		if (obs==null) {
			throw new IllegalArgumentException("Missing observer");
		}
		
		if (uri==null) {
			throw new IllegalArgumentException("Missing url");
		}

		// Created as an inner instance so the task can reach this fetcher's parser and downloader.
		FetchTask task = this.new FetchTask(CommonUtil.getAppContext(), asset,obs);
        task.execute(uri);
	}
	
	
	/**
	 * Downloads and processes the VAST ad data on the calling thread, then notifies the observer.
	 */
	public void fetchSync(URL uri, DownloadAsset asset, FetchObserver obs) {
		// Runs the task's two phases directly, without AsyncTask's executor, so the network,
		// parsing and content-provider work and the observer callback all happen on the calling
		// thread.
		FetchTask task = this.new FetchTask(CommonUtil.getAppContext(), asset,obs);
		try {
			task.onPostExecute(task.doInBackground(uri));
		}
		catch (Exception ex) {
			// I/O and parse failures are already caught inside doInBackground and reach the
			// observer through onPostExecute as types 2 or 3; only other exceptions end up here as
			// type 4.
			obs.onError(4, ex.getMessage(), asset);
		}
	}

	/**
	 * Comparator class for sorting the MediaFile objects found in the VAST xml so that
	 * the preferred media file comes first.
	 */
	public class MediaFileComparator implements Comparator<VastAd.VastAdsItem.VastAdsMediaData>
	{
		public MediaFileComparator(){
			
		}

		@Override
		public int compare(VastAd.VastAdsItem.VastAdsMediaData lhs, VastAd.VastAdsItem.VastAdsMediaData rhs) {
			// Orders descending: wider files first, then taller, then higher bitrate. For example,
			// lhs 1280 wide and rhs 640 wide gives 640 - 1280 = -640, so the 1280-wide file sorts
			// first.
			int ret = rhs.width - lhs.width;
			if (ret==0) {
				ret = rhs.height - lhs.height;
				if (ret==0) {
					ret = rhs.bitrate - lhs.bitrate;
				}
			}
			return ret;
		}
	}

	/**
	 * AsyncTask for fetching and parsing VAST xml in the background. 
	 * <p> The returned list contains one stored <b>InlineAd</b> per processed VAST ad.
	 */
	public class FetchTask extends AsyncTask<URL, Void, List<Object>> {

		/**
		 * Zero means no failure. doInBackground sets 2 for an IOException and 3 for a
		 * VastParserException, and onPostExecute passes the value to the observer.
		 */
		public int errorType = 0;
		public String errorMessage;
		public Context context;
		public ContentResolver resolver;
		public String clientId;
		public FetchObserver observer;
		public DownloadAsset asset;

        /**
         * Set from the first argument in doInBackground, then stored as the source URL of new ads
         * and passed to onSuccess.
         */
        public URL url;

		/**
		 * Constructs new instance using the provided parameters.
		 * @param context - application context
		 * @param a - the asset for which the ads are being loaded
		 * @param obs - the observer to be notified on completion
		 */
		public FetchTask(Context context, DownloadAsset a, FetchObserver obs){
			this.context = context;
			// The resolver and clientId are captured once, and most content URIs in this task are
			// built from this clientId.
			this.resolver = context.getContentResolver();
			this.clientId = CommonUtil.getClientPackage(this.context);
			this.asset = a;
			this.observer = obs;
		}


		@Override
		public List<Object> doInBackground(URL... uri) {

			// Only the first URL is used; any further arguments are ignored.
			this.url = uri[0];
			List<Object> retVal = new ArrayList<Object>();
			if (url!=null) {
				try {

                    HttpURLConnection conn = SdkConfig.HttpConnectionFactory.openConnection(url);
					InputStreamReader reader = null;
					try {
					reader = new InputStreamReader(StreamUtil.getInputStream(conn));
					VastResult result = parser.parse(reader);
					// A result carrying a vast document is handled as plain VAST; otherwise the ad
					// breaks in zaltaDor are handled as a VMAP response.
					if (null != result.vast) {

						// Only deactivate previous ads if new ones have been found
						if (result.vast.ads != null && result.vast.ads.size() > 0) {
							clearInactiveAds(asset);
						}
						storeAds(result.vast, asset,null, retVal);
					}
					else {
						// VMAP ad breaks
						int totalCount = 0;
						// This first pass only counts ads across all breaks. The asset's old ads
						// are then deactivated at most once, and only if some break carries ads.
						// For example, breaks holding 0 and 2 ads give totalCount 2, so
						// clearInactiveAds runs once before either break is stored.
						Iterator<VastResult.TrackingParseState> states = result.zaltaDor.iterator();
						while (states.hasNext()) {
							VastResult.TrackingParseState st = states.next();
							if (st.adSource.vast!=null && st.adSource.vast.ads!=null) {
								totalCount += st.adSource.vast.ads.size();
							}
						}
						if (totalCount > 0) {
							clearInactiveAds(asset);
						}
						// The second pass needs a fresh iterator. Breaks without VAST data are
						// skipped. Each remaining break gets an AdBreakInfo copied from its VMAP
						// fields, and storeAd uses it to keep ad ids distinct per break.
						states = result.zaltaDor.iterator();
						while (states.hasNext()) {
							VastResult.TrackingParseState s = states.next();
							if (s.adSource.vast==null) {
								if (Logger.isLoggable(Log.DEBUG)) {
									Logger.debug("Not adding AdBreak to VMAP set, missing VAST data");
								}
								continue;
							}
							AdBreakInfo info = new AdBreakInfo();
							info.setTimeOffset(s.timeOffset);
							info.setBreakType(s.breakType);
							info.setBreakId(s.breakId);
							info.setRepeatAfter(s.repeatAfter);
							info.setSourceId(s.adSource.sourceId);
							info.setAllowMulti(s.adSource.allowMultipleAds);
							info.setFollowRedirects(s.adSource.followRedirects);
							// VMAP tracking is attached only when the break actually has tracking
							// entries.
							if (s.tracking.size()>0) {
								info.setVmapTracking(s.getVmapTracking());
							}
							storeAds(s.adSource.vast, asset, info, retVal);
						}
					}
					} finally {
						// The reader and connection are released in finally even when parsing
						// throws. An IOException from close is dropped so it cannot replace the
						// parse result or error.
						if (reader!=null) {
							try {
								reader.close();
							} catch (IOException ignored) {
							}
						}
						conn.disconnect();
					}
                } catch (IOException ex) {
                    // A failure is recorded rather than rethrown. Ads stored before it stay in
                    // retVal, and the download below is still scheduled for them.
                    errorMessage = ex.getMessage();
                    errorType = 2;
                } catch (VastParserException e) {
                    errorMessage = e.getMessage();
                    errorType = 3;
                }
			}
			// if any of the scenarios are successful, we want to make sure to kick off the downloader to deal with any media files we created.
			if (retVal.size()>0) {
				downloader.scheduleBackgroundDownload();
			}
			return retVal;
		}



        @Override
        public void onPostExecute(List<Object> result) {
			if (observer==null) {
				return;
			}
			// Check order matters: a recorded error wins even if some ads were stored, an empty
			// list becomes error 3, and a null list becomes error 4. doInBackground itself never
			// returns null.
			if (errorType!=0) {
				observer.onError(errorType, errorMessage, asset);
			}
			else if (result!=null) {
				if (result.size()>0) {
					observer.onSuccess(url,asset,result);
				}
				else {
					observer.onError(3, "No suitable results found in vast document", asset);
				}
			}
			else {
				observer.onError(4, "no vast document results", asset);
			}	
		}

		@Override
		public void onCancelled(List<Object> o) {
			// Cancellation reaches the observer as error type 1.
			if (null != observer) {
				observer.onError(1,"parse was cancelled", asset);
			}
		}

		/**
		 * Marks the currently active ads of the asset as inactive.
		 */
		public final void clearInactiveAds(DownloadAsset a) {
			// Every still-active row of this asset is marked inactive and stamped, but the rows
			// are kept; storeAd reactivates any ad the new document still lists.
			ContentValues values = new ContentValues();
			values.put("inactive", 1);
			values.put("modifyTime",new DatabaseHolder().getDatabase().currentTimeMillis());
			this.resolver.update(VastAdContract.VastAd.getContentUri(this.clientId),
					values, "assetid=? AND inactive=0",
					new String[]{Integer.toString(a.getId())});
		}

		/**
		 * Reuses the existing video row whose assetUrl equals the media URL, so the same file is
		 * not recorded twice. Otherwise it builds an unsaved media file whose id is parentId
		 * followed by the media id, e.g. "ad7" and "m2" give "ad7m2", with a file path from
		 * MediaFileFactory and retries set to 1.
		 */
		public final VirtuosoAdMediaFile createMediaFile(String parentId, VastAd.VastAdsItem.VastAdsMediaData m) {
			SdkSettings helper = CommonUtil.getServiceHelper();
			String id = helper.getClientId();
			VirtuosoAdMediaFile retVal = null;
			Cursor c = null;
			try {
				// This lookup uses the client id from SdkSettings, not the task's clientId field.
				c = resolver.query(AdVideoContract.AdVideo.getContentUri(id),
						AdVideoContract.COLUMNS, "assetUrl=?", new String[]{m.url}, null);
				if (null != c 
						&& c.getCount() > 0 
						&& c.moveToFirst()) {
					retVal = new VirtuosoAdMediaFile(c);
				}
			}
			finally {
				if (null != c
						&& !c.isClosed()) {
					c.close();
				}
			}
			if (null==retVal) {
				retVal = new VirtuosoAdMediaFile(parentId + m.id,m,"");
				retVal.setFilePath(MediaFileFactory.createFilePath(retVal, helper.getDownloadMonitor(), helper.getNetworkMonitor(), helper.getContext()));
				retVal.setRetries(1);
			}
			return retVal;
		}

		/**
		 * Merges one VAST ad with its stored copy and writes the result; someInt is the asset id
		 * as passed by storeAds. It returns null when the ad is not inline, has neither an id nor
		 * a title, or keeps no linear creative with a media file.
		 */
		public InlineAd storeAd(VastAd ad, int someInt, AdBreakInfo info) {
			InlineAd retVal = null;
			if (ad.inLine!=null) {
				Cursor c = null;
				InlineAd a;
				if (ad.id==null) {
					// no ad id in the document, so assign one
					if (ad.inLine.title==null) {
						Logger.warn("Vast Ad definition missing adId and inLine title. Cannot store.");
						return null;
					}
					// The generated id is the asset id followed by the title's hash code. For
					// example, asset 12 and a title hashing to 345 give "12345".
					ad.id = Integer.toString(someInt)+Integer.toString(ad.inLine.title.hashCode());
				}
				// The break's time offset, or otherwise its break type, is appended, so the same
				// ad in two breaks gets two ids. For example, "12345" in a break of type "start"
				// becomes "12345start".
				if (info!=null) {
					if (info.getTimeOffset()!=null) {
						ad.id += info.getTimeOffset();
					}
					else if (info.getBreakType()!=null) {
						ad.id += info.getBreakType();
					}
				}
				// A stored ad is found by ad id, asset id and sequence together. A hit reuses its
				// stored impressions and creatives; a miss builds a new ad from the inline fields
				// and this task's URL.
				String[] args = new String[] {ad.id,Integer.toString(someInt),Integer.toString(ad.sequence)};
				try {
					c = resolver.query(VastAdContract.VastAd.getContentUri(clientId), 
							VastAdContract.COLUMNS, 
							"adid=? AND assetid=? AND seq=?", 
							args, 
							null);
					if (null != c
							&& c.getCount() > 0) {
						c.moveToFirst();
						a = new InlineAd(c);
					}
					else {
						a = new InlineAd(ad.id, 
								someInt,
								ad.sequence, 
								ad.inLine.adSystem, 
								ad.inLine.title, 
								ad.inLine.description, 
								ad.inLine.error, 
								this.url.toString());
						a.updateModifyTime();
					}
				}
				finally {
					if (c!=null && !c.isClosed()) {
						c.close();
					}
				}
				a.setBreakInfo(info);
				
				// update the impressions
				ArrayList<Impression> existing = a.getImpressions();
				ArrayList<Impression> impressions = new ArrayList<Impression>();
				// Each document impression claims at most one stored impression, matched by id
				// (ignoring case) or by URL. Matches move from existing into the new list, so
				// whatever remains in existing is stale and deleted once the ad is stored. The
				// break right after the removal stops the for-each before it can touch the changed
				// list.
				for (VastAd.VastImpression i: ad.inLine.impressions) {
					boolean found = false;
					if (existing!=null && existing.size()>0) {
						for (Impression ev: existing) {
							if ((!TextUtils.isEmpty(i.id) && i.id.equalsIgnoreCase(ev.getName())) || i.url.equalsIgnoreCase(ev.getUrl())) {
								existing.remove(ev);
								impressions.add(ev);
								found = true;
								break;
							}
						}
					}
					if (!found) {
						Impression imp = new Impression(i.url, i.id, ad.id);
						impressions.add(imp);
					}
				}
				a.setImpressions(impressions);
				
				// now sort out the creatives, media files and tracking events
				List<Creative> existingCreatives = a.getCreatives();
				ArrayList<Creative> creatives = new ArrayList<Creative>();
				List<TrackingEvent> events = new ArrayList<TrackingEvent>();
				int seqInt = 0;
				// Only linear creatives are kept. seqInt grows only for creatives that reach the
				// end of the loop body, so generated creative ids run ad.id + "-0", "-1", and so
				// on among kept creatives.
				for (VastAd.VastCreative creative: ad.inLine.creatives) {
					if (creative.linear==null) {
						Logger.warn("Only supporting linear ads, skipping creative: " + creative.id + " for ad id: " + creative.adId);
						continue;
					}
					String adId = creative.id;
					if (adId==null) {
						// no creative id in the document, so assign one
						adId = ad.id+"-"+seqInt;
					}
					Creative c1 = null;
					// A matched stored creative is taken out of existingCreatives, so the
					// creatives left there at the end are the ones deleted from the slot table.
					if (existingCreatives!=null) {
						for (Creative creativ: existingCreatives) {
							if (creativ.getCreativeId().equalsIgnoreCase(adId)) {
								c1 = creativ;
								break;
							}
						}
					}
					if (c1!=null) {
						creatives.add(c1);
						existingCreatives.remove(c1);
					}
					else {
						c1 = new Creative(ad.id, 
								adId, 
								creative.sequence, 
								creative.linear.skipOffset, 
								creative.linear.duration, 
								creative.linear.durationSec);

						creatives.add(c1);
					}
					
					// After sorting, the first entry is the widest, then tallest, then
					// highest-bitrate file. A creative with no media files is dropped from this
					// ad.
					VastAd.VastAdsItem.VastAdsMediaData m1 = selectBestMediaFile(creative.linear.mediaFiles);
					if (m1==null) {
						Logger.warn("Found no suitable linear media file, removing from set of creatives");
						creatives.remove(c1);
						continue;
					}
					VirtuosoAdMediaFile vist = createMediaFile(ad.id, m1); 
					c1.setMediaFileDetails(vist,
								m1.id, 
								m1.delivery, 
								m1.type, 
								m1.width, 
								m1.height, 
								m1.scalable);
					// Stored events are matched by exact event name; a match gets the document's
					// URL and offset. Unmatched document events become new events, and stored
					// events left unmatched go into events for deletion later.
					List<TrackingEvent> existingEvents = c1.getTrackingEvents();
					ArrayList<TrackingEvent> trackingEvents = new ArrayList<TrackingEvent>();
					for (VastAd.VastTrackingEvent e: creative.linear.trackingEvents) {
						TrackingEvent te = null;
						if (existingEvents.size()>0) {
							for (TrackingEvent tr: existingEvents) {
								if (tr.getName().contentEquals(e.event)) {
									te = tr;
									tr.setUrl(e.url);
									tr.setVideoOffset(e.offset);
									existingEvents.remove(tr);
									trackingEvents.add(tr);
									break;
								}
							}
						}
						if (te==null) {
							te = new TrackingEvent(ad.id, e.url, e.event, 0,e.offset,c1.getCreativeId());
							trackingEvents.add(te);
						}
					}
					c1.setTrackingEvents(trackingEvents);
					events.addAll(existingEvents);
					seqInt++;
				}
				a.setCreatives(creatives);

				if (a.getCreatives().size()==0) {
					Logger.warn("Not adding advert - no suitable creative elements: " + a.getAdId());
					return null;
				}
				// A new ad is inserted and takes its row id from the second path segment of the
				// returned URI. A stored ad is reactivated, stamped, has its refresh time set to
				// its expiry time, and is updated in place.
				if (a.getDbId()<0) {
					Uri u = this.resolver.insert(VastAdContract.VastAd.getContentUri(this.clientId), a.toContentValues());
					if (u!=null) {
						if (Logger.isLoggable(Log.DEBUG)) {
							Logger.debug("insert " + u);
						}
						a.setDbId(Integer.parseInt(u.getPathSegments().get(1)));
					}
				}
				else {
					a.setInactive(false);
					a.updateModifyTime();
					a.setRefreshTime(a.getExpiryTime());
					if (this.resolver.update(ContentUris.withAppendedId(VastAdContract.VastAd.getContentUri(clientId), a.getDbId()), 
							a.toContentValues(), 
							null, null)<=0) {
						Logger.warn("Could not update advert details");
					}
				}
				// Child rows are written only once the ad has a positive row id, after a
				// successful insert or for a stored ad.
				if (a.getDbId()>0) {
					// if the ad is stored, update the contained objects
				
					// remove old existing impressions
					if (existing!=null && existing.size()>0) {
						for (Impression ev: existing) {
							// Impressions and tracking events both live in the tracking table, so
							// stale rows of either kind are deleted from there by id.
							this.resolver.delete(AdTrackingContract.AdTracking.getContentUri(clientId), "_id=?", new String[]{Integer.toString(ev.getId())});
						}
					}
					// store the seen impressions
					for (Impression ev: a.getImpressions()) {
						if (ev.getId()<0) {
							Uri u = this.resolver.insert(AdTrackingContract.AdTracking.getContentUri(clientId), ev.toContentValues());
							if (u!=null) {
								ev.setId(Integer.parseInt(u.getPathSegments().get(1)));
							}
						}
						else {
							this.resolver.update(ContentUris.withAppendedId(AdTrackingContract.AdTracking.getContentUri(clientId), ev.getId()), ev.toContentValues(), null, null);
						}
					}
					// remove any creatives not found
					if (existingCreatives!=null && existingCreatives.size()>0) {
						for (Creative c1: existingCreatives) {
							this.resolver.delete(ContentUris.withAppendedId(AdSlotContract.AdSlot.getContentUri(clientId),c1.getId()), null, null);
						}
					}
					// remove tracking events no longer listed
					for (TrackingEvent e: events) {
						if (e.getId()>0) {
							this.resolver.delete(ContentUris.withAppendedId(AdTrackingContract.AdTracking.getContentUri(clientId), e.getId()), null, null);
						}
					}
					// store found creatives.
					for (Creative c1: a.getCreatives()) {
						VirtuosoAdMediaFile vist = c1.getMediaFile();
						if (vist!=null) {
							if (vist.getId()>0) {
								// there is an existing video record. ensure its got the right status
								if (Logger.isLoggable(Log.DEBUG)) {
									Logger.debug("Media file already created for creative " + c1.getCreativeId() + " - not recreating");
								}
								// An existing video row whose flags hold one of these listed
								// values gets retries reset to 1 and is rewritten, so its download
								// is attempted again. Any other flag value leaves the row
								// untouched.
								if (vist.getFlags()==0 || vist.getFlags()==4
										|| vist.getFlags()==3 || vist.getFlags()==5 ||
										vist.getFlags()==7) {
									if (Logger.isLoggable(Log.DEBUG)) {
										Logger.debug("Existing media file in failure state. Retrying download");
									}
									vist.setRetries(1);
									this.resolver.update(ContentUris.withAppendedId(AdVideoContract.AdVideo.getContentUri(clientId), vist.getId()), vist.toContentValues(), null, null);
								}
							}
							else {
								Uri media = this.resolver.insert(AdVideoContract.AdVideo.getContentUri(clientId), vist.toContentValues());
								if (media!=null) {
									vist.setSequence(Integer.parseInt(media.getPathSegments().get(1)));
								}
							}
							// The creative is linked to its media file's id before its slot row is
							// written, and its events are written only after that.
							c1.setMediaFileId(vist.getId());
							if (c1.getId()>0) {
								this.resolver.update(ContentUris.withAppendedId(AdSlotContract.AdSlot.getContentUri(clientId),c1.getId()), c1.toContentValues(), null, null);
							}
							else {
								this.resolver.insert(AdSlotContract.AdSlot.getContentUri(clientId), c1.toContentValues());
							}
							// and now we have the creative, store the relevant events
							Uri evtUri = AdTrackingContract.AdTracking.getContentUri(this.clientId);
							for (TrackingEvent e: c1.getTrackingEvents()) {
								if (e.getId()>0) {
									this.resolver.update(ContentUris.withAppendedId(evtUri,e.getId()), e.toContentValues(), null, null);
								}
								else {
									Uri newE = this.resolver.insert(evtUri, e.toContentValues());
									if (newE!=null) {
										e.setId(Integer.parseInt(newE.getPathSegments().get(1)));
									}
								}
							}
						}
						else {
							Logger.warn("Cannot create creative for ad " + ad.id + ", creative " + c1.getCreativeId() + " - missing media");
						}
					}
				}
				retVal = a;
			}
			return retVal;
		}
		
		/**
		 * Stores each ad of the document for the asset and appends the stored ones to retVal. Ads
		 * that storeAd rejects are left out, so the size of retVal counts stored ads across all
		 * calls within one task.
		 */
		public final void storeAds(VastDocument doc, DownloadAsset asset2, AdBreakInfo info, List<Object> retVal)
		{
			for (VastAd ad: doc.ads) {
				InlineAd a = storeAd(ad, asset2.getId(), info);
				if (a!=null) {
					// ad parsed and stored
					if (Logger.isLoggable(Log.DEBUG)) {
						Logger.debug("Ad definition processed and stored for asset " + asset2.getMimeType());
					}
					retVal.add(a);
				}
			}
		}
		
		/**
		 * Sorts the caller's list in place with MediaFileComparator and returns its first element,
		 * or null if the list is empty. For example, from 640x360 and 1280x720 it returns the
		 * 1280x720 file.
		 */
		public final VastAd.VastAdsItem.VastAdsMediaData selectBestMediaFile(List<VastAd.VastAdsItem.VastAdsMediaData> ma) {
			VastAd.VastAdsItem.VastAdsMediaData m = null;
			if (ma.size()>0) {
				Collections.sort(ma,new MediaFileComparator());
				// just get the first one
				m = ma.get(0);
			}
			return m;
		}
	}

	/**
	 * Receives the outcome of a fetch.
	 */
	public interface FetchObserver {
		/**
		 * Types used in this file: 1 for cancellation, 2 for an I/O failure, 3 for a parse failure
		 * or no usable ad, and 4 for other failures.
		 */
		void onError(int errorType, String message, DownloadAsset asset);

		/**
		 * Called only with a non-empty list of the stored InlineAd objects, in the order they were
		 * processed.
		 */
		void onSuccess(URL url, DownloadAsset asset, List<Object> results);
	}
}
