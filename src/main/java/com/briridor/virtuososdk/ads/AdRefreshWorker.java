/*
 * Keeps stored ad records current and removes stale ones, running as a WorkManager worker that
 * reads and writes ad, asset and segment rows through content providers. The static helpers turn
 * the earliest due time in the ad table into a delayed one-time request tagged "adrefresh",
 * "adclean" or "adupdate". doWork picks one path per run from its tag and input data: it swaps
 * downloaded replacement ad segments into an asset, purges old inactive ads, or refreshes some or
 * all ads. Client-side ads are refetched row by row through AdFetcher, while assets in state 1
 * reparse their content manifest in refreshServerAds. When a run does not return early, both
 * schedules are rebuilt at its end, so the worker keeps queuing its own next run.
 */
package com.briridor.virtuososdk.ads;

import android.util.Log;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.IBackgroundProcessingManager;
import com.briridor.virtuososdk.client.IHLSManifestRenditionSelector;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.builders.HLSAssetBuilder;
import com.briridor.virtuososdk.internal.impl.workmanager.VirtuosoBaseWorker;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.interfaces.toolkit.IdentifierFactory;
import com.briridor.virtuososdk.manifestparsing.HLSParseException;
import com.briridor.virtuososdk.utility.CommonUtil;

import hls.stream.StreamItem;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import fs.ConnectivityMonitor;

import androidx.work.multiprocess.RemoteWorkManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.manifest.AssetRenditionSelector;
import app.manifest.DaiManifestParser;
import app.manifest.DownloadTrackSelector;
import app.manifest.HlsAssetContext;
import app.manifest.HlsPlaylistSink;
import app.manifest.MpdManifestSink;

import dai.cue.CueManager;
import dai.cue.DaiPackage;

import app.ads.AdDetails;

import ads.vast.AdFetcher;

import download.service.DownloadAsset;
import download.service.Segment;

import app.injection.DatabaseHolder;

import ads.store.ContentColumns;
import ads.store.ContentColumns.ContentUris2;
import ads.store.FragmentColumns;
import ads.store.VastAdContract;
import ads.store.WorkManagerUris;

public class AdRefreshWorker extends VirtuosoBaseWorker {
	
	/**
	 * Records assets already refreshed by this worker instance, so refreshAdsFromCursor handles
	 * each asset once even when several ad rows point to it; it is never cleared.
	 */
	public ArrayList<Integer> processedAssetIds = new ArrayList<>();
	/**
	 * Column order matters: getNextRefreshTime reads index 0 (refreshTime) and getNextCleanupTime
	 * reads index 1 (modifyTime).
	 */
	public static final String [] timeColumns={"refreshTime", "modifyTime"};
	/**
	 * Used only as the source of each asset's server DAI package through getServerDAIPackage.
	 */
	public ConnectivityMonitor adRepository;
	/**
	 * Read once per worker instance; when false, doWork returns success at once and schedules
	 * nothing further.
	 */
	public boolean adRefreshEnabled;
	
	public AdRefreshWorker(Context context, WorkerParameters params) {
		super(context, params);
		adRepository = CommonUtil.getServiceHelperStatic().getConnectivityMonitor();	
		adRefreshEnabled = CommonUtil.getSdkSettings().adSupportEnabled;
	}

	/**
	 * Sorts active rows by refreshTime ascending and takes the first, giving the earliest due
	 * time. It returns 0 when the cursor is null or empty, and callers take 0 to mean nothing
	 * needs scheduling.
	 */
	public static long getNextRefreshTime(Context context) {
		long refreshTime = 0;
		String clientId = CommonUtil.getClientPackage(context);
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(VastAdContract.VastAd.getContentUri(clientId), timeColumns, "inactive=0", null,
					"refreshTime ASC");

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				refreshTime = cursor.getLong(0);
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return refreshTime;
	}

	/**
	 * Passes the asset id to the provider's process URI as an update. Any exception is logged at
	 * debug level and swallowed, so the caller never learns whether the provider acted.
	 */
	public static void touchAdsForAsset(Context context, int assetId)
	{
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("asset_id",assetId);
		try {
			contentResolver.update(WorkManagerUris.getProcessUri(context), cv, null, null);
		} catch (Exception e) {
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("Exception is gracefully handled.  Logging for tracking purposes.", e);
			}
		}
	}
	
	/**
	 * The request has no constraints and no unique name, so each call queues another "adupdate"
	 * run; doWork sends that tag to processUpdatedAsset with the "assetid" value.
	 */
	public static void enqueueAssetUpdate(Context context, int assetId) {
		WorkManager workScheduler = WorkManager.getInstance(context);
		Data inputData = new Data.Builder()
				.putInt("assetid", assetId)
				.build();

		OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(AdRefreshWorker.class)
				.addTag("adupdate")
				.setInputData(inputData)
				.build();
		workScheduler.enqueue(req);
	}

	/**
	 * Leaves the rescheduling to the provider behind the resched URI. Only
	 * IllegalArgumentException, raised when no provider matches, is caught and logged; other
	 * exceptions reach the caller.
	 */
	public static void rescheduleRefresh(Context context) {
		if (Logger.isLoggable(Log.DEBUG)) {
			Logger.debug("Rescheduling ads refresh");
		}
		ContentResolver resolver = context.getContentResolver();
		try {
			resolver.update(WorkManagerUris.getReschedUri(context), new ContentValues(), null, null);
		} catch (IllegalArgumentException e) {
			Logger.warn("AdRefresh reschedule failed to locate content provider", e);
		}
	}

	/**
	 * Turns the absolute due time into a delay measured against the database clock. Example: a
	 * refresh due 10,000 ms from now gives a 10,000 ms delay, while one overdue by 5,000 ms gives
	 * -5,000, which is raised to 1,000. The unique name with REPLACE leaves only the newest
	 * refresh request queued.
	 */
	public static void scheduleRefreshTask(Context context) {
		long nextTimeToCheck = getNextRefreshTime(context);
		if  (nextTimeToCheck > 0) {
			DatabaseHolder holder = new DatabaseHolder();
			nextTimeToCheck -= holder.getDatabase().currentTimeMillis();
			// A non-positive delay would mean the refresh is already due, so it runs after one
			// second instead.
			if (nextTimeToCheck <= 0) {
				nextTimeToCheck = 1000;
			}
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("Rescheduling refresh task with delay " + nextTimeToCheck);
			}
			WorkManager workScheduler = WorkManager.getInstance(context);
			// Refreshes wait for an unmetered network and a battery that is not low.
			Constraints constraints = new Constraints.Builder()
					.setRequiredNetworkType(NetworkType.UNMETERED)
					.setRequiresBatteryNotLow(true).build();
			OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AdRefreshWorker.class)
					.setInitialDelay(nextTimeToCheck, TimeUnit.MILLISECONDS)
					.setConstraints(constraints)
					.addTag("adrefresh")
					.build();
			workScheduler.enqueueUniqueWork("adrefresh",ExistingWorkPolicy.REPLACE, request);
		} else if (Logger.isLoggable(Log.DEBUG)) {
			Logger.debug("Not rescheduling ad refresh because there are no ads to refresh");
		}
	}

	/**
	 * Passing true sends the request through RemoteWorkManager instead of the local WorkManager.
	 */
	public static void scheduleCleanupNow(Context context) {
		scheduleCleanup(context, true);
	}

	/**
	 * Looks at the inactive row with the oldest modifyTime and returns 0 when there are none or
	 * that time is not positive. Example: modifyTime 1,000,000 gives a cleanup time of 44,200,000.
	 */
	public static long getNextCleanupTime(Context context) {
		long cleanupTime = 0;
		String clientId = CommonUtil.getClientPackage(context);
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(VastAdContract.VastAd.getContentUri(clientId), timeColumns, "inactive=1", null,
					"modifyTime ASC");

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				long lastModTime = cursor.getLong(1);
				if (lastModTime > 0) {
					// inactive ads are cleaned up 12 hours after their last modification
					cleanupTime = lastModTime + 43200000L;
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return cleanupTime;
	}

	/**
	 * Uses the same delay clamping as scheduleRefreshTask, but cleanup needs only a battery that
	 * is not low, not a network. Both branches cancel earlier "adclean" work before enqueuing, so
	 * a new call replaces any cleanup already waiting. doWork passes false and scheduleCleanupNow
	 * passes true.
	 */
	public static void scheduleCleanup(Context context, boolean replaceExisting) {
		long nextTimeToClean = getNextCleanupTime(context);
		if (nextTimeToClean > 0) {
			DatabaseHolder holder = new DatabaseHolder();
			nextTimeToClean -= holder.getDatabase().currentTimeMillis();
			if (nextTimeToClean <= 0) {
				nextTimeToClean = 1000;
			}
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("Rescheduling cleanup task with delay " + nextTimeToClean);
			}
			Constraints constraints = new Constraints.Builder()
					.setRequiresBatteryNotLow(true).build();
			OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AdRefreshWorker.class)
					.setInitialDelay(nextTimeToClean, TimeUnit.MILLISECONDS)
					.setConstraints(constraints)
					.addTag("adclean")
					.build();
			if (replaceExisting) {
				RemoteWorkManager workManager = RemoteWorkManager.getInstance(context);
				workManager.cancelAllWorkByTag("adclean");
				workManager.enqueue(request);
			} else {
				WorkManager workScheduler = WorkManager.getInstance(context);
				workScheduler.cancelAllWorkByTag("adclean");
				workScheduler.enqueue(request);
			}
		} else if (Logger.isLoggable(Log.DEBUG)) {
			Logger.debug("Not rescheduling ad clean because there are no ads to clean");
		}
	}

	/**
	 * Only parses when the package has no pending ads; otherwise the queued ads go to an
	 * "adupdate" run instead. A missing or malformed content id throws, and doWork turns that into
	 * a failure result.
	 */
	public final void refreshServerAds(DownloadAsset asset) {
		IEngVSegmentedFile segmentedFile = (IEngVSegmentedFile)asset;
		DaiPackage daiPackage = (DaiPackage)adRepository.getServerDAIPackage(asset);
		List<Segment> newSegments;
		List<ISegment> oldSegments;

		if (daiPackage.getPendingAds().isEmpty()) {
			URL contentUrl;
			try {
				// Both an empty content id and a MalformedURLException leave contentUrl null, and
				// both lead to the same status-0 branch.
				contentUrl = null;

				if (!TextUtils.isEmpty(daiPackage.getContentId())) {
					contentUrl = new URL(daiPackage.getContentId());
				}
			} catch (MalformedURLException e) {
				contentUrl = null;
			}

			if (contentUrl == null) {
				// Status 0 is saved before the exception, so the stored asset reflects the failed
				// refresh even though the caller only sees the throw.
				asset.setStatus(0);
				queueStore.updateAsset(asset, false);
				throw new IllegalArgumentException("Asset missing url, cannot be refreshed");
			} else {
				HLSAssetBuilder.HLSAssetParams hlsParams = new HLSAssetBuilder().setAssetId(asset.getAssetId()).setGroupId(null /* the stored asset keeps no group id */)
						.setPreserveContent(segmentedFile.isComplete()).setSegmentDuration(segmentedFile.getLastModified())
						.setRequiresWifi(false).build();
				HlsAssetContext taskContext = new HlsAssetContext(
						hlsParams);
				// A non-empty codec list and resolution filter each switch on the matching boolean
				// flag passed to DownloadTrackSelector below.
				taskContext.urls = downloadStore.getCodecs();
				taskContext.file = (IEngVSegmentedFile) asset;
				IBackgroundProcessingManager processingManager = CommonUtil.getBackgroundProcessingManager(getApplicationContext());
				// A selector supplied by the background processing manager is wrapped in
				// AssetRenditionSelector; with no manager or no selector, null is passed on.
				IHLSManifestRenditionSelector customSelector = null;
				if (processingManager != null) {
					customSelector = processingManager.getHlsRenditionSelector();
					if (customSelector != null) {
						customSelector = new AssetRenditionSelector(customSelector);
					}
				}
				// The adapter stores the parsed package in taskContext.manifest through
				// setManifest, and the success branch below reads it from there.
				DownloadTrackSelector trackSelector = new DownloadTrackSelector(taskContext.file, new ManifestCallbackAdapter(taskContext, dataStore),
						taskContext.params.getResolutionFilter() != null && taskContext.params.getResolutionFilter().size() > 0,
						taskContext.urls != null && taskContext.urls.length > 0,
						taskContext.params.getStartOffset(), customSelector);
				DaiManifestParser parser = new DaiManifestParser(contentUrl, asset.getUuid(), trackSelector,
						daiPackage, (IEngVSegmentedFile) asset, taskContext.params.getStartOffset());
				// A code of 0 means the parse succeeded; any other code moves the expiry
				// 21,600,000 ms (six hours) later so the refresh is tried again.
				if (parser.parse().getCode() == 0) {
					Context context = getApplicationContext();
					DaiPackage newDaiPackage = taskContext.manifest;
					// Nothing is rewritten unless the old or the new package carries at least one
					// ad.
					if (newDaiPackage.getAds().size() > 0 || daiPackage.getAds().size() > 0) {
						// ad segments are swapped in place unless the new ones no longer line up with the old ones
						boolean replaceAds = true;
						// When the DAI data changed, old ad segments (containsAd=1) and new
						// download segments are compared pairwise by duration. Example: old
						// durations [6.0, 6.0] against new [6.0, 4.0] break on the second pair and
						// force a full re-attach, as does any difference in count.
						if (parser.getDaiChanged()) {
							oldSegments = segmentedFile.listSegments(context, "containsAd=1", new String[0]);
							newSegments = parser.getDownloadSegments();
							if (oldSegments.size() == newSegments.size()) {
								for (int i = 0; i < oldSegments.size(); ++i) {
									Segment oldSeg = (Segment)oldSegments.get(i);
									Segment newSeg = newSegments.get(i);
									if (oldSeg.getDuration() != newSeg.getDuration()) {
										replaceAds = false;
										break;
									}
								}
							} else {
								replaceAds = false;
							}
						}

						// The new package is marked multi, tied to this file's id as its cue set,
						// and saved; rows with allowMulti set are excluded from refreshDueAds.
						newDaiPackage.setAllowMulti(true);
						newDaiPackage.setCueSetId(segmentedFile.getId());
						newDaiPackage.refresh();

						boolean debug = Logger.isLoggable(Log.DEBUG);
						if (!replaceAds) {
							if (debug) {
								Logger.debug("Recreating full asset on update as new ad segments do not match old ad segments");
							}

							// Full path: every selected track is attached again, not just the ad
							// segments.
							for (StreamItem seg : parser.getSelectedTracks()) {
								segmentedFile.attachSegment(context, seg);
							}
						} else {
							if (debug) {
								Logger.debug("Replacing ad segments in update");
							}

							// Swap path: new segments are added marked as pending ads instead of
							// overwriting the current ad segments directly.
							newSegments = parser.getDownloadSegments();
							if (newSegments.size() > 0) {
								for (Segment s : newSegments) {
									s.setPendingAd(true);
									segmentedFile.addSegment(s, context);
								}
							}
						}

						// The old package takes the new package's expiry so its next due time
						// follows the refreshed ads.
						daiPackage.setExpiry(newDaiPackage.getExpiry());
						daiPackage.refresh();
						// Speed and progress are reset and the file is flagged before its row is
						// rewritten by id. A row count other than 1 is logged at info level, and
						// exceptions are logged at debug level and swallowed before
						// queueStore.update runs.
						segmentedFile.setSpeed(0L);
						segmentedFile.setDeleted(true);
						segmentedFile.setProgress(0);
						try {
							ContentResolver resolver = context.getContentResolver();
							int rows = resolver.update(ContentUris.withAppendedId(queueStore.getPrimaryProvider().getContentUri(), segmentedFile.getId()), segmentedFile.toContentValues(), null, null);
							if (rows != 1 && Logger.isLoggable(Log.INFO)) {
								Logger.info("Could not update file on ad refresh");
							}
						} catch (Exception e) {
							if (Logger.isLoggable(Log.DEBUG)) {
								Logger.debug("Failed to update file on ad refresh, " + e.getMessage());
							}
						}

						queueStore.update(segmentedFile);
					}
				} else {
					Logger.warn("Could not complete server ad refresh, retry later");
					daiPackage.setExpiry(daiPackage.getExpiry() + 21600000L);
					daiPackage.refresh();
				}
			}
		} else {
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("Not refreshing server ads as existing updated ads exist for asset " + asset.getAssetId());
			}

			// Pending ads already exist, so an "adupdate" run is queued to swap them in instead of
			// parsing again.
			enqueueAssetUpdate(this.getApplicationContext(), asset.getId());
		}
	}

	/**
	 * Purges inactive rows last modified more than twelve hours ago, then refreshes rows whose
	 * refreshTime is before now and whose allowMulti is 0. The purge cutoff reads the clock again
	 * instead of using the captured now.
	 */
	public final void refreshDueAds() {
		Context context = getApplicationContext();
		ContentResolver resolver = context.getContentResolver();
		String clientId = CommonUtil.getClientPackage(context);
		long now = clock.currentTimeMillis();
		Cursor cursor = null;
		try {
			int deleted = resolver.delete(VastAdContract.VastAd.getContentUri(clientId), "inactive=1 AND modifyTime<?", new String[]{Long.toString(clock.currentTimeMillis() - 43200000L)});
		
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("Removing " + deleted + " old inactive ads");
			}
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("Running ad refresh");
			}
			// This query does not filter on inactive, so due rows are selected whether active or
			// not.
			cursor = resolver.query(VastAdContract.VastAd.getContentUri(clientId), VastAdContract.COLUMNS, "refreshTime<? AND allowMulti=0", new String[]{Long.toString(now)}, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (Logger.isLoggable(Log.DEBUG)) {
					Logger.debug("Refresh required on " + cursor.getCount() + " ads");
				}
				this.refreshAdsFromCursor(cursor, resolver, clientId);
			} else {
				if (Logger.isLoggable(Log.DEBUG)) {
					Logger.debug("No ads to refresh at limit time " + now);
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * A value of -1 is the missing-id default doWork passes when "assetid" is absent. Only the
	 * first active ad row for the asset is refreshed, and a missing asset ends the call after
	 * loadAsset logs it.
	 */
	public final void refreshSingleAsset(int assetId) {
		if (assetId == -1) {
			Logger.error("refreshSingleAsset called with no asset id");
		} else {
			Context context = this.getApplicationContext();
			ContentResolver resolver = context.getContentResolver();
			String clientId = CommonUtil.getClientPackage(context);
			AdFetcher fetcher = new AdFetcher(false);
			Cursor cursor = null;

			DownloadAsset asset = this.loadAsset(assetId, resolver, clientId);
			if (asset == null) {
				return;
			}
			try {
				cursor = resolver.query(VastAdContract.VastAd.getContentUri(clientId), VastAdContract.COLUMNS, "assetid=? AND inactive=0", new String[]{Integer.toString(assetId)}, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					refreshAdFromRow(cursor, fetcher, asset, resolver, clientId);
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Selects every active row whatever its refreshTime, so ads not yet due are refreshed too.
	 */
	public final void refreshAllAds() {
		Context context = getApplicationContext();
		ContentResolver resolver = context.getContentResolver();
		String clientId = CommonUtil.getClientPackage(context);
		Cursor cursor = null;

		try {
			cursor = resolver.query(VastAdContract.VastAd.getContentUri(clientId), VastAdContract.COLUMNS, "inactive=0", null, null);
			if (cursor != null && cursor.getCount() > 0) {
				refreshAdsFromCursor(cursor, resolver, clientId);
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * The order of checks sets priority: the "adupdate" tag, then the "adclean" tag, then the
	 * "refreshallads" input key, then "assetid", and with no input data the due ads. Any exception
	 * becomes a failure result, but both schedules are still rebuilt.
	 */
	@Override
	public ListenableWorker.Result doWork() {
		if (!adRefreshEnabled) {
			return ListenableWorker.Result.success();
		}
		else {
			ListenableWorker.Result result;
			try {
				// The clock is resumed for the work and paused in the finally block, which also
				// runs on the early return below.
				clock.onResume();
				Data inputData = getInputData();
				if (getTags().contains("adupdate")) {
					int assetId = inputData.getInt("assetid", -1);
					// This return happens inside the try, so the finally block runs but the
					// rescheduling after it is skipped for this run.
					if (assetId < 0) {
						Logger.warn("Missing assetId for server side ad post-download processing");
						return ListenableWorker.Result.failure();
					}
					processUpdatedAsset(assetId);
				} else if (getTags().contains("adclean")) {
					removeOldInactiveAds();
				} else {
					Map<String, Object> data = inputData.getKeyValueMap();
					if (data.size() > 0) {
						if (data.containsKey("refreshallads")) {
							refreshAllAds();
						} else if (data.containsKey("assetid")) {
							refreshSingleAsset(inputData.getInt("assetid", -1));
						} else {
							Logger.warn("Unrecognized input data in ad refresh");
						}
					} else {
						refreshDueAds();
					}
				}

				result = ListenableWorker.Result.success();
			} catch (Exception e) {
				Logger.error("Error in worker for ad refresh: " + e.getMessage(), e);
				result = ListenableWorker.Result.failure();
			}
			finally {
				if (clock != null) {
					clock.onPause();
				}
			}
			// Rebuilt after each completed run so the next due refresh and cleanup are queued;
			// cleanup here goes through the local WorkManager.
			scheduleRefreshTask(getApplicationContext());
			scheduleCleanup(getApplicationContext(), false);
			return result;
		}
	}

	/**
	 * Looks up the asset row by id and builds the asset from it, returning null with a warning
	 * when no row exists. The finally block closes the cursor on both the early return and the
	 * null path.
	 */
	public final DownloadAsset loadAsset(int assetId, ContentResolver resolver, String clientId) {
		Cursor cursor1 = null;

		DownloadAsset result;
		try {
			cursor1 = resolver.query(ContentUris.withAppendedId(ContentUris2.contentUri(clientId), (long)assetId), ContentColumns.columnNames, null, null, null);
			if (cursor1 != null && cursor1.moveToFirst()) {
				result = (DownloadAsset)IdentifierFactory.segmentedFromCursor(cursor1);
				return result;
			}

			Logger.warn("Could not find asset for refreshing related ads, skipping. Asset id: " + assetId);
			result = null;
		} finally {
			if (cursor1 != null && !cursor1.isClosed()) {
				cursor1.close();
			}

		}

		return result;
	}

	/**
	 * Example: with the clock at 50,000,000 ms, inactive rows modified before 6,800,000 are
	 * deleted.
	 */
	public final void removeOldInactiveAds() {
		Context context = this.getApplicationContext();
		ContentResolver resolver = context.getContentResolver();
		String clientId = CommonUtil.getClientPackage(context);
		int deleted = resolver.delete(VastAdContract.VastAd.getContentUri(clientId), "inactive=1 AND modifyTime<?", new String[]{Long.toString(clock.currentTimeMillis() - 43200000L)});
		if (Logger.isLoggable(Log.DEBUG)) {
			Logger.debug("Removing " + deleted + " old inactive ads");
		}

	}

	/**
	 * Synchronized on the worker instance. In this method containsAd=1 marks the current ad
	 * segments and containsAd=2 the downloaded replacements. A null asset throws, which doWork
	 * reports as a failure.
	 */
	public final synchronized void processUpdatedAsset(int assetId) {
		boolean debug = Logger.isLoggable(Log.DEBUG);
		if (debug) {
			Logger.debug("+processUpdatedAsset");
		}

		Context context = getApplicationContext();
		ContentResolver resolver = context.getContentResolver();
		String  clientId = CommonUtil.getClientPackage(context);
		IEngVSegmentedFile asset = (IEngVSegmentedFile)this.loadAsset(assetId, resolver, clientId);
		if (asset == null) {
			throw new IllegalArgumentException("Invalid asset for processing server side ads");
		} else {
			// status 10 is processed; some statuses wait for the download, others drop the pending ads
			if (asset.getFlags() != 10) {
				int status = asset.getFlags();
				// These statuses return without touching segments, so the pending ads stay queued.
				if (status == -1 || status == 1 || status == 2 || status == 15) {
					if (debug) {
						Logger.debug("-processUpdatedAsset: skipping: asset not download complete");
					}
					return;
				}
				// These statuses drop the replacement segments through clearAdSegments. Any status
				// in neither list falls through to the swap below, just as status 10 does.
				if (status == 4 || status == 5 || status == 6
						|| status == 11 || status == 12 || status == 13 || status == 14 || status == 16 || status == 17) {
					this.clearAdSegments(asset);
					return;
				}
			}

			DaiPackage daiPackage = (DaiPackage)adRepository.getServerDAIPackage(asset);
			if (!daiPackage.getPendingAds().isEmpty()) {
				if (debug) {
					Logger.debug("+processUpdatedAsset: updating ads exist");
				}

				List<ISegment> activeSegments = asset.listSegments(context, "containsAd=1", new String[0]);
				int newSegmentCount = asset.countSegments(context, "containsAd=2", new String[0]);
				// Equal counts allow an index-by-index swap. Only replacements with download
				// status 10 are copied into the matching active segment. Example: with three of
				// each, two completed and one of those of type 2, the segment count drops by 2 and
				// the raw count by 1, since all replacement rows are removed afterwards.
				if (activeSegments.size() == newSegmentCount) {
					if (debug) {
						Logger.debug("+processUpdatedAsset: swapping individual ads");
					}

					List<ISegment> newSegments = asset.listSegments(context, "containsAd=2", new String[0]);
					int changedCount = 0;
					int changedRawCount = 0;

					for(int i = 0; i < newSegmentCount; ++i) {
						Segment newSegment = (Segment)newSegments.get(i);
						Segment activeSegment = (Segment)activeSegments.get(i);
						if (newSegment.getDownloadStatus() == 10) {
							++changedCount;
							if (newSegment.getType() == 2) {
								++changedRawCount;
							}
							activeSegment.downloadTo(context, newSegment);
						}
					}

					asset.setSegmentCount(asset.getSegmentCount() - changedCount);
					asset.setRawSegmentCount(asset.getRawSegmentCount() - changedRawCount);
					asset.removeSegments(context, "containsAd=2", new String[0]);
				} else {
					if (debug) {
						Logger.debug("+processUpdatedAsset: swapping complete manifest");
					}

					// The counts are rebuilt from non-raw replacement segments, everything that is
					// not a replacement is removed, and the replacements are relabelled
					// containsAd=0 to become the asset's segments.
					int newSegmentCount2 = asset.countSegments(context, "containsAd=2 AND isRaw=0", null);
					int newSizeCount = asset.countSegments(context, "containsAd=2 AND fileType=2 AND isRaw=0", new String[0]);
					asset.setSegmentCount(newSegmentCount2);
					asset.setRawSegmentCount(newSizeCount);
					asset.removeSegments(context, "containsAd!=2", new String[0]);
					ContentValues values = new ContentValues();
					values.put("containsAd", 0);
					// The target URI is built by appending the asset uuid to the fragment parent
					// URI string.
					resolver.update(Uri.parse(FragmentColumns.fragmentParentUri(clientId) + asset.getUuid()), values, "containsAd=2", null);
					CueManager cueManager = new CueManager();
					// Cues are rebuilt from the package because the asset's segment list has been
					// replaced.
					cueManager.processManifestSegments(daiPackage, asset, context);
				}

				// Runs after either swap path, once the segments match the new ads.
				daiPackage.swapAds();
			}

			if (debug) {
				Logger.debug("-processUpdatedAsset");
			}
		}
	}

	/**
	 * Walks every row from the first. Rows whose asset is missing have refreshTime moved
	 * 21,600,000 ms later so they are not retried on every run. Assets in state 2 are refetched
	 * with one shared, lazily created fetcher and recorded in processedAssetIds. State 1 runs
	 * refreshServerAds and ends the whole pass at once.
	 */
	public final void refreshAdsFromCursor(Cursor cursor, ContentResolver resolver, String clientId) {
		AdFetcher fetcher = null;
		boolean moved = cursor.moveToFirst();

		while (moved) {
			int assetId = cursor.getInt(cursor.getColumnIndex("assetid"));
			if (!this.processedAssetIds.contains(assetId)) {
				DownloadAsset asset = this.loadAsset(assetId, resolver, clientId);
				if (asset == null) {
					if (Logger.isLoggable(Log.INFO)) {
						Logger.info("Skipping ad refresh - missing asset");
					}

					AdDetails row = new AdDetails(cursor);
					row.setRefreshTime(row.getRefreshTime() + 21600000L);
					row.save();
				} else if (asset.getState() != 2) {
					// server side ads refresh the whole asset and end this pass
					if (asset.getState() == 1) {
						this.refreshServerAds(asset);
						break;
					}

					// Assets in any state other than 1 or 2 are only logged, and their rows are
					// left unchanged.
					Logger.warn("Skipping ad refresh - associated with asset which is not marked for ads");
				} else {
					if (fetcher == null) {
						fetcher = new AdFetcher(false);
					}

					this.refreshAdFromRow(cursor, fetcher, asset, resolver, clientId);
					this.processedAssetIds.add(assetId);
				}
			}

			moved = cursor.moveToNext();
		}

	}

	/**
	 * Builds the URL from the row and fetches it synchronously. Both callbacks only log, and a
	 * MalformedURLException ends the call without a fetch.
	 */
	public final void refreshAdFromRow(Cursor cursor,  AdFetcher fetcher,  DownloadAsset asset,  ContentResolver resolver,  String clientId) {
		try {
			final int adId = cursor.getInt(cursor.getColumnIndex("_id"));
			String urlString = cursor.getString(cursor.getColumnIndex("url"));
			URL url = new URL(urlString);
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("Refreshing ad for asset id: " + asset.getId() + " on url " + urlString + " with ad id: " + adId);
			}

			fetcher.fetchSync(url, asset, new AdFetcher.FetchObserver() {
				@Override
				public void onSuccess(URL url, DownloadAsset asset, List<Object> ads) {
					if (Logger.isLoggable(Log.DEBUG)) {
						Logger.debug("Refreshing ad complete: " + adId);
					}

				}
				
				@Override
				public void onError(int error, String errorDescription, DownloadAsset asset) {
					if (Logger.isLoggable(Log.DEBUG)) {
						Logger.debug("Refreshing ad error: " + adId + " : " + errorDescription);
					}

				}
			});
		} catch (MalformedURLException e) {
		}

	}

	/**
	 * Uses the same counting as the swap in processUpdatedAsset but copies nothing: completed
	 * replacements are subtracted from the counts, every containsAd=2 segment is removed, and the
	 * package's secondary ads are retired. It does nothing when the package has no pending ads.
	 */
	public final void clearAdSegments(IEngVSegmentedFile asset) {
		Context context = this.getApplicationContext();
		DaiPackage daiPackage = (DaiPackage)this.adRepository.getServerDAIPackage(asset);
		if (!daiPackage.getPendingAds().isEmpty()) {
			List<ISegment> newSegments = asset.listSegments(context, "containsAd=2", new String[0]);
			int newSegmentCount = newSegments.size();
			int changedCount = 0;
			int changedRawCount = 0;

			for(int i = 0; i < newSegmentCount; ++i) {
				Segment newSegment = (Segment)newSegments.get(i);
				if (newSegment.getDownloadStatus() == 10) {
					++changedCount;
					if (newSegment.getType() == 2) {
						++changedRawCount;
					}
				}
			}

			asset.setSegmentCount(asset.getSegmentCount() - changedCount);
			asset.setRawSegmentCount(asset.getRawSegmentCount() - changedRawCount);
			asset.removeSegments(context, "containsAd=2", new String[0]);
			daiPackage.retireSecondary();
		}

	}

	/**
	 * Adapts the parser's playlist callbacks to the task context. Attribute checks are forwarded
	 * to the delegate, tags are reported from the codec list, the resolution filter is applied in
	 * hasTag, and the parsed package is captured; the other callbacks do nothing.
	 */
	public static class ManifestCallbackAdapter implements HlsPlaylistSink {

		public final MpdManifestSink delegate;
		public final HlsAssetContext params;

		public ManifestCallbackAdapter(HlsAssetContext context, MpdManifestSink delegate) {
			this.params = context;
			this.delegate = delegate;
		}

		@Override
		public boolean isTagAllowed(String name) {
			return this.delegate.isAttributeAllowed(name);
		}

		@Override
		public boolean getBooleanAttribute(String name, boolean defaultValue) {
			return this.delegate.getBooleanAttribute(name, defaultValue);
		}

		@Override
		public void setBaseUrl(String baseUrl) {

		}

		@Override
		public void setPlaylists(List<? extends StreamItem> mItems) {

		}

		@Override
		public void setCodecs(List<String> codecs) {

		}

		@Override
		public void writeTags(List<String> tags) throws IOException {

		}

		@Override
		public List<String> getTags() {
			// Returns a fixed-size list view over the codec array stored in the task context.
			return Arrays.asList(this.params.urls);
		}

		@Override
		public boolean hasTag(String name) {
			// With no resolution filter, or an empty one, every name is accepted; otherwise the
			// delegate checks the name against the filter values.
			Set<String> filter = this.params.params.getResolutionFilter();
			return filter != null && filter.size() != 0 ? this.delegate.matchesAnyValue(name, this.params.params.getResolutionFilter()) : true;
		}

		@Override
		public void setManifest(DaiPackage manifest) {
			// refreshServerAds reads this field after the parse to get the new package.
			this.params.manifest = manifest;
		}

		@Override
		public void parsePlaylistTags(StreamItem playlist, List<String> extTags) throws IOException, HLSParseException {

		}

	}
}
