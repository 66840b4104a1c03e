/*
 * Routes every read and write of the SDK's download assets through an Android content provider,
 * building each request URI from the authority passed in at construction. The outer store serves
 * all assets and creates, updates, expires and deletes rows, while inner providers expose the
 * queued, downloaded, expired, deferred and parsing subsets as cursors. The inner AssetQueue
 * handles queuing: it asks the backplane for download permission on a posted FutureTask, blocks
 * for the answer, then writes position, permission code and pending flag through the add or
 * silent-update URI. Lists of identifiers are read page by page through queryIdentifiers, and
 * identifierFromCursor turns each row into a file or segmented identifier by its contentType
 * column. Updates funnel through updateRow, which reports success only when the provider changed
 * at least one row.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.util.Log;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.backplane.ScheduledRequestWorker;
import com.briridor.virtuososdk.backplane.data.AssetPermissionResponse;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IAssetPermission;
import com.briridor.virtuososdk.client.IAssetProvider;
import com.briridor.virtuososdk.client.IFile;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.IQueue;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.client.autodownload.IPlaylistManager;
import com.briridor.virtuososdk.client.builders.MPDAssetBuilder;
import com.briridor.virtuososdk.client.database.Extensions$AssetCursorWrapper;
import com.briridor.virtuososdk.exceptions.AssetCreationFailedException;
import com.briridor.virtuososdk.internal.impl.AddAssetProcessor;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.manager.ExpiryWorker;
import com.briridor.virtuososdk.utility.CommonUtil;

import ads.store.AdVideoContract;
import app.download3.DownloadStore;
import fs.AssetQueueSource;
import fs.AssetStore;
import fs.ConnectivityMonitor;
import fs.DownloadMonitor;
import fs.KeyValueStore;
import fs.PowerMonitor;
import fs.SyncEventListener;
import app.pelvara.download.PelvaRaLimits;
import media.MediaFileFactory;
import download.service.DownloadAsset;
import download.service.Monitor;
import cache.Cache;
import backplane.sync.BackplaneRequests;
import backplane2.ServerResponse;
import tasks.DeleteTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * ContentProvider backed implementation of AssetStore.
 */
public class ContentProviderAssetStore implements AssetStore
{
    /**
     * Created on the first getParserQueue call, so it stays null until a caller asks for the
     * parsing queue.
     */
    public ParsingQueueProvider parsingQueue = null;

	/** Authority of the content provider.  */
	public final String authority;
	public final Context context;

	/**
	 * Built in the constructor with this store as its owner; getQueue, getAssetQueueSource and
	 * getActiveProvider all return this same instance.
	 */
	public final AssetQueue queue;
	public final DownloadedAssetProvider downloadedAssets;
	public final ExpiredAssetProvider expiredAssets;
	public final DeferredAssetProvider deferredAssets;
	public final DownloadStore downloadStore;
	public final PowerMonitor powerMonitor;
	public final DownloadMonitor downloadMonitor;
	public final KeyValueStore keyValueStore;
    /** Sync event listener. */
    public SyncEventListener syncEventListener;
	public ConnectivityMonitor connectivityMonitor;
	public final Monitor monitor;

	/** Playlist manager */
    public Cache cache;

	/**
     * Create an asset store that is backed by the content provider.
     * @param context app context.
     * @param authorityIn authority of the content provider.
     * @param downloadMonitor download mode monitor
     * @param powerMonitor power state monitor
     * @param keyValueStore key value store
     * @param downloadStore store of download data
     * @param syncEventListener sync event listener
     * @param connectivityMonitor connectivity monitor
     * @param cache playlist manager
     * @param monitor source of the current time mark
     */
    public ContentProviderAssetStore(Context context, String authorityIn, DownloadMonitor downloadMonitor, PowerMonitor powerMonitor,
                                     KeyValueStore keyValueStore, DownloadStore downloadStore, SyncEventListener syncEventListener,
                                     ConnectivityMonitor connectivityMonitor, Cache cache, Monitor monitor)
    {
    	// Fields are assigned before cache.setEngine is called, so the cache sees a store whose
    	// queue and providers already exist.
    	authority = authorityIn;
    	this.context = context;
    	queue = new AssetQueue(this, downloadStore);
    	downloadedAssets = new DownloadedAssetProvider();
    	expiredAssets = new ExpiredAssetProvider();
    	deferredAssets = new DeferredAssetProvider();
    	this.downloadStore = downloadStore;
        this.powerMonitor = powerMonitor;
        this.downloadMonitor = downloadMonitor;
        this.keyValueStore = keyValueStore;
        this.syncEventListener = syncEventListener;
        this.connectivityMonitor = connectivityMonitor;
        this.monitor = monitor;
        this.cache = cache;
        // Links the cache to this store; getPlaylistManager later returns the same cache object.
        cache.setEngine(this);
    }

    public static final String toContentBase(String authority) {
    	return "content://" + authority;
    }

    public static final Uri getParserUpdateUri(String base)
    {
    	return Uri.parse(toContentBase(base) + "/internal/parserupdate");
    }

    /**
     * Answers null for every query and URI. The anonymous subclasses below override only
     * queryAssets, which is the one method queryIdentifiers calls, and a null cursor there just
     * ends the page loop.
     */
    public static class NullAssetProvider implements IAssetProvider {

		@Override
		public Cursor queryAll() {
			return null;
		}

		@Override
		public Uri getContentUri() {
			return null;
		}

		@Override
		public Cursor queryFiltered(String[] projection, String selection, String[] selectionArgs) {
			return null;
		}

		@Override
		public Cursor queryAssets(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

    }

    /**
     * Final AssetQueue implementation.
     */
    public final class AssetQueue implements AssetQueueSource
    {
    	/**
    	 * The store and download store this queue works with; the constructor passes the enclosing
    	 * store itself.
    	 */
    	public final AssetStore assetStore;
    	public final DownloadStore downloadStore;

    	public AssetQueue(AssetStore assetStore, DownloadStore downloadStore)
    	{
    		this.assetStore = assetStore;
    		this.downloadStore = downloadStore;
    	}

    	/*
    	 * Queue specific Uris
    	 */
    	/**
    	 * Uri to query for or obtain the base {@link android.database.Cursor} for all queued assets.
    	 */
    	@Override
    	public final Uri getContentUri() {
    		// Read-only view of queued assets; queryAssets, size, isQueued and the count methods
    		// all query this URI.
    		return Uri.parse("content://" + authority + "/queue/queuedAssets");
    	}
    	public final String getQueueSuffix() {
    		return (powerMonitor.isRpqEnabled() ? "rpq" : "");
    	}
    	/** Uri for asset additions */
    	public final Uri getAddUri() {
    		return Uri.parse("content://" + authority + "/queue/add" + getQueueSuffix());
    	}
    	/** Uri for asset reset */
    	public final Uri getResetUri(String type) {
    		// The reset helpers pass "perm", "mac", "mad" or "mda", giving paths like
    		// /queue/resetperm; unlike getResetAllUri this one takes no mode suffix.
    		return Uri.parse("content://" + authority + "/queue/reset" + type);
    	}
    	/** Uri for asset reset  all */
    	public final Uri getResetAllUri() {
    		return Uri.parse("content://" + authority + "/queue/reset" + getQueueSuffix());
    	}
    	/** Uri for download complete */
    	public final Uri getDownloadCompleteUri() {
    		return Uri.parse("content://" + authority + "/download/complete" + getQueueSuffix());
    	}
    	/** Uri for download errors */
    	public final Uri getDownloadErrorUri() {
    		return Uri.parse("content://" + authority + "/download/error" + getQueueSuffix());
    	}
    	/** Uri for max download errors */
    	public final Uri getMaxErrorUri() {
    		return Uri.parse("content://" + authority + "/download/maxerror" + getQueueSuffix());
    	}
    	/** Uri to retrieve the next asset to download from the queue */
    	public final Uri getDownloadNextUri() {
    		return Uri.parse("content://" + authority + "/download/next" + getQueueSuffix());
    	}

    	/**
    	 * Uri for updating the downloader object.
    	 */
    	public final Uri getDownloaderUpdateUri() {
    		return Uri.parse("content://" + authority + "/internal/downloaderupdate");
    	}
    	/**
    	 * Uri for updating the downloader object silently.
    	 */
    	public final Uri getDownloaderSilentUri() {
    		return Uri.parse("content://" + authority + "/internal/downloadersilentupdate");
    	}
        /**
         * Uri that can be observed for changes to observers on queued assets.
         */
    	@Override
    	public final Uri getObserverChangeUri() {
            return Uri.parse("content://" + authority + "/queue/observerchange");
        }
    	/**
    	 * Uri for marking parsing as complete.
    	 */
    	public final Uri getParseCompleteUri() {
    		return Uri.parse("content://" + authority + "/internal/parsecomplete");
    	}
    	/**
    	 * Uri for getting all queued assets.  Returns full data for assets.
    	 */
    	public final Uri getQueuedAssetsUri() {
    		return Uri.parse("content://" + authority + "/internal/queue/queuedAssets") ;
    	}

    	/**
  	  	 * Uri template for a single content item.
  	  	 */
  	  	@Override
  	  	public final Uri getItemUriTemplate() {
  	  	    return Uri.parse("content://" + authority + "/content/#");
  	  	}

        @Override
		public Cursor queryAssets(String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
            // The notification URI is set to the same URI that was queried, so a notifyChange on
            // that URI tells observers of this cursor to query again.
            Uri uri = getContentUri();
        	Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        	cursor.setNotificationUri(context.getContentResolver(), uri);
            return cursor;
		}

        @Override
		public Cursor queryAll() {
        	return queryAssets(null, null, null, null);
		}

        @Override
        public Cursor queryFiltered(String[] projection, String selection, String[] selectionArgs) {
            return queryAssets(projection, selection, selectionArgs, null);
        }

        /*
         * Manager methods.
         */
    	@Override
		public List<IIdentifier> getQueuedAssets() {
            // Reads through the internal queue URI, which returns full asset rows, and sorts by
            // queue position, so the list is in download order and paged by queryIdentifiers.
            return queryIdentifiers(new NullAssetProvider() {
				@Override
				public Cursor queryAssets(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
					return context.getContentResolver().query(
		    				getQueuedAssetsUri(), projection, selection, selectionArgs, sortOrder);
				}
            }, "queuePosition ASC");
		}

    	@Override
        public void addToQueue(IAsset assetIn) {
            // Integer.MAX_VALUE is passed as the queue position, and addAt always passes true for
            // downloadOnMobile, so the permission request may go to the backplane without the mode
            // check.
            addAt(assetIn, Integer.MAX_VALUE, null);
        }

    	@Override
    	public void addWithObserver(IAsset assetIn, IQueue.IQueuedAssetPermissionObserver observer, boolean downloadOnMobile) {
            addAtWithPermission(assetIn, Integer.MAX_VALUE, observer, downloadOnMobile);
        }

    	@Override
		public boolean removeAt(int assetId) {
			// Reads the row first, then resets it through the reset-all URI; the result is true
			// only when exactly one row was updated, and any exception yields false.
			boolean ret;
			Cursor c = null;
			try {
				c = context.getContentResolver().query(
				        ContentUris.withAppendedId(getItemUriTemplate(), assetId), null, null, null, null);
				if ((c != null) && c.moveToFirst()) {
                    // The asset is built from the row before the reset, so the limit check below
                    // uses the values stored before this call changed them.
                    IAsset asset = (IAsset)identifierFromCursor(c);
                    // Closed and nulled here so the finally block does not close it again after
                    // the update.
                    c.close();
                    c = null;
					// A value of 3 or more makes the download store get a reset call after a
					// successful reset; with 2 no event is sent.
					boolean sendLimitEvent = asset.getDownloadTime() >= 3;
                    int rows = context.getContentResolver().update(
                            ContentUris.withAppendedId(getResetAllUri(), assetId), new ContentValues(), null, null);
                    ret = (rows == 1);
                    if (ret) {
                        if (sendLimitEvent) {
							//send reset event if an error limit was hit.
                            try {
								if (Logger.isLoggable(Log.DEBUG)) { Logger.debug("Reporting max errors reset log event."); }
                                downloadStore.resetAsset(asset.getMimeType(), asset.getIdentifierString());
                            }
                            catch (Exception ex) {
								if (Logger.isLoggable(Log.DEBUG)) { Logger.debug("Exception is gracefully handled.  Logging for tracking.", ex); }
                            }
                        }
                    }
				} 
                else {
                    // No matching row is read, yet the reset update still runs for the id and its
                    // row count decides the result.
                    int rows = context.getContentResolver().update(
                            ContentUris.withAppendedId(getResetAllUri(), assetId), new ContentValues(), null, null);
					ret = (rows == 1);
				}
			} catch (Exception ex) {
				if (Logger.isLoggable(Log.DEBUG)) { Logger.debug("Exception is gracefully handled.  Logging for tracking.", ex); }
				ret = false;
			} finally {
				if (c != null && !c.isClosed())
					c.close();
			}
			return ret;
		}

		@Override
		public int countPelvaRaPending() {
			Cursor c = null;
			try {
				// Counts queued rows whose pelvara column is 1 and pelvaRaReady is 0; only the _id
				// column is fetched, since just the row count is used.
				c = context.getContentResolver().query(
						getContentUri(),
						new String[]{"_id"},
						"pelvara =1 AND pelvaRaReady=0", null, null);
				return (c != null)? c.getCount():0;
			} finally {
				if (c != null && !c.isClosed())
					c.close();
			}
		}

		@Override
		public int countErrorsOverLimit() {
			Cursor c = null;
			try {
				// errorCount>2 matches rows with 3 or more errors; applyPermission writes exactly
				// 3 for retryable permission codes, so those rows are counted here.
				c = context.getContentResolver().query(
						getContentUri(),
						new String[]{"_id"},
						"errorCount>2", null, null);
				return c != null? c.getCount():0;
			} finally {
				if (c != null && !c.isClosed())
					c.close();
			}
		}

		@Override
		public int countCopiesPermission() {
			Cursor c = null;
			try {
				// Counts queued rows holding permission code -62; the two methods below follow the
				// same pattern for -61 and -64 and return 0 when the cursor is null.
				c = context.getContentResolver().query(
						getContentUri(),
						new String[]{"_id"},
						"downloadPermissionCode=-62", null, null);
				return c != null? c.getCount():0;
			} finally {
				if (c != null && !c.isClosed())
					c.close();
			}
		}

		@Override
		public int countPermissionDenied() {
			Cursor c = null;
			try {
				c = context.getContentResolver().query(
						getContentUri(),
						new String[]{"_id"},
						"downloadPermissionCode=-61", null, null);
				return c != null? c.getCount():0;
			} finally {
				if (c != null && !c.isClosed())
					c.close();
			}
		}

		@Override
		public int countCopiesRestricted() {
			Cursor c = null;
			try {
				c = context.getContentResolver().query(
						getContentUri(),
						new String[]{"_id"},
						"downloadPermissionCode=-64", null, null);
				return c != null? c.getCount():0;
			} finally {
				if (c != null && !c.isClosed())
					c.close();
			}
		}

		@Override
		public int getContentState(int assetId) {
            String[] projection = new String[]{"contentState"};
			Cursor c = null;
			try {
				// Reads one column from the row at /content/<assetId>; getInt(0) works because the
				// projection has a single column.
				c = context.getContentResolver().query(
						ContentUris.withAppendedId(Uri.parse(toContentBase(authority) + "/content"), assetId),
						projection, null, null, null);
				if (c != null && c.moveToFirst()) {
					int state = c.getInt(0);
					return state;
				}
			} catch (Exception ex) {
				Logger.warn("Problem retrieving state", ex);
			} finally {
				if (c != null && !c.isClosed())
					c.close();
			}
			// -1 is the answer both when no row matches and when the query throws.
			return -1;
		}

		@Override
		public void markParseComplete(IAsset asset)
		{
			// Writes the full asset values through the parse-complete URI; on success the row is
			// read back with get and three of its fields are copied onto the in-memory asset, so
			// the caller's object matches what the provider stored.
			ContentValues cv = toValues(asset);

			int rows = context.getContentResolver().update(
					ContentUris.withAppendedId(getParseCompleteUri(), asset.getId()),
					cv, null, null);
			if (rows > 0)
			{
				DownloadAsset fromDb = (DownloadAsset) ContentProviderAssetStore.this.get(asset.getId());
				((DownloadAsset)asset).setStartCount(fromDb.getFlags());
				if (Logger.isLoggable(Log.DEBUG)) { Logger.debug("After marking parse complete, download status : " + fromDb.getFlags()); }
				((DownloadAsset)asset).setDeleted(fromDb.isReady());
				((DownloadAsset)asset).setProgress(fromDb.getKind());
			}
			else
			{
				// On failure the in-memory asset keeps its old values; only an error is logged.
				Logger.error("Could not set parse complete on asset: "+asset.getId());
			}
		}

		@Override
		public boolean updateDownloader(DownloadAsset asset, boolean backplaneUpdate) {
			// backplaneUpdate picks the silent update path, otherwise the downloader update path;
			// both append the asset id and write all of its values.
			return updateRow(ContentUris.withAppendedId(
					(backplaneUpdate ? getDownloaderSilentUri() : getDownloaderUpdateUri()),
							asset.getId()), asset.toContentValues());
		}

		@Override
		public boolean recordError(DownloadAsset asset) {
			// Once the count reaches PelvaRaLimits.maxRetryThreshold, the error is recorded
			// through the max-error URI instead of the plain error URI.
			Uri uri = (asset.getDownloadTime() >= PelvaRaLimits.maxRetryThreshold) ? getMaxErrorUri() : getDownloadErrorUri();
			return updateRow(ContentUris.withAppendedId(uri, asset.getId()), asset.toContentValues());
		}

		@Override
		public boolean markDownloadComplete(DownloadAsset asset) {
			// Writes all asset values through the download-complete URI, which carries the mode
			// suffix; true means at least one row changed.
			return updateRow(ContentUris.withAppendedId(getDownloadCompleteUri(), asset.getId()), asset.toContentValues());
		}

        /*
         * Cleanup helpers
         */
        @Override
        public void resetPerm()
        {
        	// Each reset helper sends empty values to its own reset path and swallows any
        	// exception, so callers get no signal of failure.
        	try {
				context.getContentResolver().update(getResetUri("perm"), new ContentValues(), null, null);
        	}
        	catch (Exception ex) {
				if (Logger.isLoggable(Log.DEBUG)) { Logger.debug("Exception is gracefully handled.  Logging for tracking.",ex); }
            }
        }

        @Override
        public void resetMac()
        {
        	try {
				context.getContentResolver().update(getResetUri("mac"), new ContentValues(), null, null);
        	}
        	catch (Exception ex) {
				if (Logger.isLoggable(Log.DEBUG)) { Logger.debug("Exception is gracefully handled.  Logging for tracking.",ex); }
            }
        }

        @Override
        public void resetMad()
        {
        	try {
				context.getContentResolver().update(getResetUri("mad"), new ContentValues(), null, null);
        	}
        	catch (Exception ex) {
				if (Logger.isLoggable(Log.DEBUG)) { Logger.debug("Exception is gracefully handled.  Logging for tracking.",ex); }
            }
        }

        @Override
        public void resetMda()
        {
        	try {
                context.getContentResolver().update(getResetUri("mda"), new ContentValues(), null, null);
        	}
        	catch (Exception ex) {
				if (Logger.isLoggable(Log.DEBUG)) { Logger.debug("Exception is gracefully handled.  Logging for tracking.",ex); }
            }
        }
        
        /**
         * Returns whether a Download asset can be queued based on its permission code.
         * @param code an {@link IAssetPermission} code
         * @return true if the asset can be queued
         */
        public final boolean isPermissionCodeQueueable(int code) {
        	// -1 and 0 are always queueable, Integer.MAX_VALUE only while the power monitor
        	// reports rpq disabled, and every other code is refused.
        	switch (code) {
	        	case -1:
	        	case 0:
	        		return true;
	        	case Integer.MAX_VALUE:
	        		return !powerMonitor.isRpqEnabled();
	        	default:
	        		return false;
        	}
        }
        /**
         * Returns whether a Parser asset can be queued based on its permission code.
         * @param code an {@link IAssetPermission} code
         * @return true if the asset can be queued
         */
        public final boolean isParseCodeQueueable(int code) {
        	// Accepts the same codes as isPermissionCodeQueueable plus 13, 14 and 17;
        	// applyPermission uses this wider check to decide queuing.
        	switch (code) {
	        	case -1:
	        	case 0:
	        	case 13:
	        	case 14:
	        	case 17:
	        		return true;
	        	case Integer.MAX_VALUE:
	        		return !powerMonitor.isRpqEnabled();
	        	default:
	        		return false;
        	}
        }
        
        /**
         * Returns whether a permission error is retryable
         */
        public final boolean isRetryablePermission(int code) {
        	// The same three codes that toLimitType maps, so a code that passes this check never
        	// makes toLimitType throw.
        	switch (code) {
	        	case -62:
	        	case -300: 
	        	case -64:  
	        		return true;
	        	default:
	        		return false;
        	}
        }
        
        /**
         * Maps a backplane download permission response code to the {@link DownloadStore.LimitType} enum
         * @param code an {@link IAssetPermission} code of interest
         * @return a limit type which can be passed to the download store
         * @throws IllegalArgumentException if there is no mapping for code
         */
        public final DownloadStore.LimitType toLimitType(int code) {
        	// applyPermission calls this only after isRetryablePermission returned true; any other
        	// code throws IllegalArgumentException.
        	switch (code) {
	        	case -62:
	        		return DownloadStore.LimitType.ASSET;
	        	case -300: 
	        		return DownloadStore.LimitType.EXTERNAL;
	        	case -64:  
	        		return DownloadStore.LimitType.COPIES;
	        	default:
	        		throw new IllegalArgumentException("Not a valid Backplane Response Code");
        	}
        }
        
        /**
         * Sets an asset's download permission code and state, and sets it pending
         * @param asset the asset to update
         * @param position queue position
         * @param code permission code of the request
         * @param observer observer to notify, may be null
         */
        public final void applyPermission(IAsset asset, int position, int code, IQueue.IQueuedAssetPermissionObserver observer) {
    	    // The queuing decision is made from the code passed in, while the values written below
    	    // come from the asset's own getHttpStatus.
    	    boolean queueable = isParseCodeQueueable(code);
    	    ContentValues cv = toValues(asset);
    	    
    	    DownloadAsset downloadAsset = ((DownloadAsset)asset);
    	    int codeIn = downloadAsset.getHttpStatus();

    	    // Queueable branch: the row gets its position and pending=true through the add URI,
    	    // then expiry runs and the asset's entry is removed from the download store.
    	    if (queueable) {
				cv.put("queuePosition", position);
				// -1 leaves the stored permission code untouched; 0 stores the code without an
				// error type; any other value also stores errorType.
				if (codeIn != -1) {
    	            cv.put("downloadPermissionCode", codeIn);
    	            if (codeIn != 0) {
						cv.put("errorType", asset.getFlags());
    	                if (isRetryablePermission(codeIn)) {
							downloadStore.setLimitType(asset.getMimeType(), asset.getIdentifierString(),
    	                            toLimitType(codeIn));
    	                    // Setting errorCount to 3 puts the row over the limit counted by
    	                    // countErrorsOverLimit (errorCount>2).
    	                    cv.put("errorCount", 3);
    	                }
    	            }
					cv.put("downloadPermissionResponse", downloadAsset.getUrl2());
    	        }
				cv.put("pending", true);
    	        int rows = context.getContentResolver().update(
    	                ContentUris.withAppendedId(getAddUri(), asset.getId()), cv, null, null);
    	        // On success the row is read back and three fields are copied onto the caller's
    	        // asset, as in markParseComplete.
    	        if (rows > 0) {
					DownloadAsset fromDb = (DownloadAsset) ContentProviderAssetStore.this.get(asset.getId());
					((DownloadAsset)asset).setStartCount(fromDb.getFlags());
					((DownloadAsset)asset).setDeleted(fromDb.isReady());
					((DownloadAsset)asset).setProgress(fromDb.getKind());
    	        }
    	        ExpiryWorker.runExpiryForProcess(context);
    	        downloadStore.deleteAsset(asset.getMimeType(), asset.getIdentifierString());
    	    }
    	    else {
    	        // Refused branch: the code, response and pending=false are written through the
    	        // silent update URI, and anything other than exactly one updated row is logged.
    	        cv.put("downloadPermissionCode", codeIn);
				cv.put("downloadPermissionResponse", downloadAsset.getUrl2());
				cv.put("pending", false);
    	        int rows = context.getContentResolver().update(
    	                ContentUris.withAppendedId(getSilentUpdateUri(), asset.getId()), cv, null, null);
    	        if (rows != 1) {
    	            Logger.error("Could not update asset after permissions prevented queuing: " + asset.getIdentifierString());
    	        }
    	    }
    	    if (Logger.isLoggable(Log.DEBUG)) {
				IAssetPermission perms = asset.getPermission();
				if (perms != null) {
					// Code 16 shows the permission's friendly name; any other code shows the name
					// looked up from the requested code.
					String permName = (perms.getCode() == 16 ?
							perms.getFriendlyName() :
							IAssetPermission.PermissionCode.fromCode(code));
					Logger.debug("Permission check: response " + (queueable ? "" : "not ") +
							"permitted. Download permission: " +
							permName + ". " +
							"Response: " + perms);
				}
    	    }
    	    // The observer gets the parse-rule result, then the download-rule result for the same
    	    // code, so the two booleans can differ, for example for code 13.
    	    if (observer != null) observer.onPermissionChanged(queueable, isPermissionCodeQueueable(code), asset, code);
        }
        

		/**
		 * Shorthand that always forces the backplane request by passing true for downloadOnMobile.
		 */
		public void addAt(IAsset asset, int position, IQueue.IQueuedAssetPermissionObserver observer) {
        	addAtWithPermission(asset, position, observer, true);
		}

        /**
         * Blocks until the permission request task has run and its result has been applied. A null
         * or pelvara asset is refused at once, and the observer is told (false, false, -1). If
         * the task or applyPermission throws, the stack trace is printed and the observer is told
         * the same.
         */
        public void addAtWithPermission(IAsset toQueue, int position, IQueue.IQueuedAssetPermissionObserver observer, boolean downloadOnMobile) {
        	
        	// Null and pelvara-configured assets return before any permission task is created, so
        	// no backplane request is made for them.
        	if (toQueue == null) {
        		Logger.error("AddAt called with null asset");
        		if (observer != null) observer.onPermissionChanged(false, false, toQueue, -1);
        		return;
        	}
        	if (toQueue.isPaused()) {
        		// Do not continue to add asset in pelvara mode
        		Logger.error("AddAt called with an asset configured for pelvara");
        		if (observer != null) observer.onPermissionChanged(false, false, toQueue, -1);
        		return;
        	}
	            
	        // check permission code of protocol -- run the permission code in a separate thread
	        FutureTask<IAssetPermission> futureTask = new FutureTask<>(new PermissionRequestTask((DownloadAsset)toQueue, downloadOnMobile));
	        // The task is posted and then awaited with get(), so this call does not return until
	        // the permission has been fetched and applied.
	        CommonUtil.postOnHandler(futureTask);
	        try {
		        // An exception thrown inside call() comes out of get() wrapped in an
		        // ExecutionException and lands in the catch below.
		        IAssetPermission permission = futureTask.get();
				applyPermission(toQueue, position, permission.getCode(), observer);
	        } catch (Exception e) {
	            e.printStackTrace();
	            if (observer != null) observer.onPermissionChanged(false, false, toQueue, -1);
	        }
	    }
		
        /**
         * Inner class for permission request logic as future task
         */
        public final class PermissionRequestTask implements Callable<IAssetPermission> {
	        /**
	         * The cast in addAtWithPermission means every queued asset reaching here is a
	         * DownloadAsset.
	         */
	        public final DownloadAsset asset;
	        public final boolean forceDownloadOnMobile;
	        
	        public PermissionRequestTask(DownloadAsset asset, boolean downloadOnMobile) {
	            this.asset = asset;
	            this.forceDownloadOnMobile = downloadOnMobile;
	        }
	
	        @Override
	        public IAssetPermission call() throws Exception {
	        	// Three outcomes: a backplane request when download is allowed and either forced
	        	// or rpq is on, code -10000 when allowed but neither, and -10010 when not allowed.
	        	boolean isAutoDownloadAllowed = CommonUtil.isAutoDownloadAllowed(asset, powerMonitor, downloadMonitor);
	            //only ask the backplane when download is allowed and either forced or rpq is enabled
	            if (isAutoDownloadAllowed && (forceDownloadOnMobile || powerMonitor.isRpqEnabled())) {
	            	new Bundle();
	            	// These two workers run before the start request is sent.
	            	ScheduledRequestWorker.runDownloadEndPermissionNow(context);
	            	ScheduledRequestWorker.runDownloadRemovedNow(context);
	            	
	            	IAssetPermission result;
	            	// The "PERM" sync lock is held only around the start request and is released
	            	// in finally even when the request throws.
	            	try	{
	            		//get download permission for this asset
	            		ScheduledRequestWorker.acquireSyncLock(context, "PERM");
	            		ServerResponse response = BackplaneRequests.sendDownloadStartRequest(context, asset.getMimeType(), asset.getIdentifierString(), asset.getRetryCount());
						IAssetPermission permission = new AssetPermissionResponse(response);
	            		asset.setPermission(permission);
	            		asset.setErrorCode(permission.getResponseCode());
	            		// Retries are copied from the response only when download is allowed;
	            		// otherwise the asset keeps its previous retries.
	            		if (permission.isDownloadAllowed()) asset.setRetries(permission.getRetries());
	            		result = asset.getPermission();
	            	} catch (IllegalArgumentException e) {
		        		Logger.error("Invalid response in permission start request on queuing: "+e.getMessage());
		        		asset.setRetries(15);
		        		result = new AssetPermissionResponse(-10000);
	            		asset.setPermission(result);
	            	} finally {
	            		ScheduledRequestWorker.releaseSyncLock(context, "PERM");
	            	}
	            	return result;
	            }
	            // Without a backplane request the permission is still stored on the asset, so
	            // later reads of getPermission match the returned code.
	            AssetPermissionResponse result = isAutoDownloadAllowed 
	            		? new AssetPermissionResponse(-10000)
	                    : new AssetPermissionResponse(-10010);
	            asset.setPermission(result);
				return result;
	        }
        }

        @Override
		public IIdentifier getFirst() {
			Cursor cursor = null;
            IIdentifier resultAsset = null;
			try {
				// Queries the download-next URI, which carries the mode suffix, sorted by queue
				// position; only the first row is turned into an identifier, and null comes back
				// when there is none or the query throws.
				cursor = context.getContentResolver().query(getDownloadNextUri(), null, null, null, "queuePosition ASC");
				if (cursor != null && cursor.moveToFirst()) {
					resultAsset = identifierFromCursor(cursor);
					// Closed and nulled at once so the finally block does not close it twice.
					cursor.close();
					cursor = null;
				}
			} catch (Exception ex) {
				if (Logger.isLoggable(Log.DEBUG)) { Logger.debug("Exception is gracefully handled.  Logging for tracking.",ex); }
			} finally {
				if (cursor != null && !cursor.isClosed())
                    cursor.close();
			}
            return resultAsset;
		}

        @Override
        public int size() {
            Cursor cursor = null;
            int count = 0;
            try {
				// Counts rows of the queued-assets URI using only _id; on any exception it logs
				// and returns 0.
				cursor = context
                        .getContentResolver()
                        .query(getContentUri(),
                                new String[] {"_id"}, null, null, null);
                if (cursor != null) {
                    count = cursor.getCount();
                }
            } catch (Exception ex) {
                Logger.error("Database issue getting cursor in queue.size()", ex);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
            return count;
        }
    }
    
    /**
     * Content provider based asset downloaded provider.  This provides
     * an implementation that uses the content provider to retrieve all downloaded assets.
     */
    public final class DownloadedAssetProvider implements IAssetProvider
    {

        @Override
		public Cursor queryAssets(String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
            // Same pattern as the queue's queryAssets, but over /assets/downloaded.
            Uri uri = getContentUri();
        	Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        	cursor.setNotificationUri(context.getContentResolver(), uri);
            return cursor;
		}

        @Override
        public Cursor queryFiltered(String[] projection, String selection, String[] selectionArgs) {
            return queryAssets(projection, selection, selectionArgs, null);
        }

        @Override
		public Cursor queryAll() {
        	return queryAssets(null, null, null, null);
		}

        @Override
		public final Uri getContentUri() {
    		return Uri.parse("content://" + authority + "/assets/downloaded");
    	}
    }

    /**
     * Base URI for single rows; insertIntoDatabase inserts here and get appends an id to it.
     */
    public final Uri getContentsUri() {
		return Uri.parse("content://" + authority + "/content");
	}

    /**
     * Content provider based expired asset provider.  This provides
     * an implementation that uses the content provider and returns a list of assets that
     * have expired.
     */
    public final class ExpiredAssetProvider implements IAssetProvider
    {

        @Override
		public Cursor queryAssets(String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
            Uri uri = getContentUri();
        	Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        	cursor.setNotificationUri(context.getContentResolver(), uri);
            return cursor;
		}

        @Override
        public Cursor queryFiltered(String[] projection, String selection, String[] selectionArgs) {
            return queryAssets(projection, selection, selectionArgs, null);
        }

        @Override
		public Cursor queryAll() {
        	return queryAssets(null, null, null, null);
		}

        @Override
		public final Uri getContentUri() {
    		// Expired assets are served from /assets/expiredAssets; queryFiltered and queryAll
    		// pass no sort order.
    		return Uri.parse("content://" + authority + "/assets/expiredAssets");
    	}
    }

    /**
     * Content provider based deferred asset provider.  This provides
     * an implementation that uses the content provider and returns a list of assets that
     * are deferred.
     */
    public final class DeferredAssetProvider implements IAssetProvider
    {

        @Override
		public Cursor queryAssets(String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
            Uri uri = getContentUri();
        	Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        	cursor.setNotificationUri(context.getContentResolver(), uri);
            return cursor;
		}

        @Override
        public Cursor queryFiltered(String[] projection, String selection, String[] selectionArgs) {
            return queryAssets(projection, selection, selectionArgs, null);
        }

        @Override
		public Cursor queryAll() {
        	return queryAssets(null, null, null, null);
		}

        @Override
		public final Uri getContentUri() {
    		// Deferred assets come from /assets/deferred; getDeferred and getSecondaryProvider
    		// return this provider.
    		return Uri.parse("content://" + authority + "/assets/deferred");
    	}
    }

    /**
     * Content provider based parsing assets provider.
     */
    public final class ParsingQueueProvider implements IAssetProvider {

        @Override
		public Cursor queryAssets(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Uri uri = getContentUri();
        	Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        	cursor.setNotificationUri(context.getContentResolver(), uri);
            return cursor;
		}

        @Override
		public Cursor queryAll() {
        	return queryAssets(null, null, null, null);
		}

        @Override
		public final Uri getContentUri() {
    		// The parsing queue is read from /queueParsing.
    		return Uri.parse("content://" + authority + "/queueParsing");
    	}

        @Override
		public Cursor queryFiltered(String[] projection, String selection, String[] selectionArgs) {
            // Unlike the other providers, filtered queries here are always sorted by creationTime
            // ascending, so the oldest asset comes first.
            return queryAssets(projection, selection, selectionArgs, "creationTime ASC");
		}

    }

    @Override
    public boolean updateAssetMetadata(IAsset asset)
    {
    	if (asset != null)
        {
    		// Only the client-editable columns are written, each taken from its getter as named
    		// (for example endWindow from getPriority), along with modifyTime from the monitor's
    		// current mark.
    		ContentValues cv = new ContentValues();
    		cv.put("modifyTime", monitor.getMark());
    		cv.put("description", asset.getDescription());
    		cv.put("endWindow", asset.getPriority());
    		cv.put("startWindow", asset.getLastUpdate());
    		cv.put("eap", asset.getSize());
    		cv.put("ead", asset.getEndTime());
    		cv.put("customHeaders", CommonUtil.bundleToJson(asset.getExtras(), "headers"));
    		cv.put("assetDownloadLimit", asset.getRetryCount());
    		cv.put("adSupport", asset.getState());
    		
    		boolean success = updateRow(ContentUris.withAppendedId(getUpdateUri(), asset.getId()), cv);
    		if(success) {
                // Expiry is posted to run later on the handler and only after a successful update;
                // a failed update returns false without it.
                CommonUtil.postOnHandler(()->runExpiry());
            }
    		return success;
        }
        return false;
    }

    public final Uri getUpdateUri() {
		return Uri.parse("content://" + authority + "/assets/update");
	}

	public final Uri getDeleteUri() {
		return Uri.parse("content://" + authority + "/assets/delete");
	}

	@Override
	public AssetQueueSource getAssetQueueSource()
	{
		return queue;
	}

	@Override
	public IQueue getQueue()
	{
		return queue;
	}

	@Override
	public IPlaylistManager getPlaylistManager()
	{
		return cache;
	}

	@Override
	public IAssetProvider getDownloadedAssets()
	{
		return downloadedAssets;
	}

	@Override
	public IAssetProvider getExpired()
	{
		return expiredAssets;
	}

	@Override
	public IAssetProvider getDeferred()
	{
		return deferredAssets;
	}

    @Override
    public IAssetProvider getParserQueue() {
        // lazy loading
        if (parsingQueue == null) {
            // Double-checked creation: the second null test inside the lock stops two threads that
            // both saw null from making two providers.
            synchronized(this) {
                if (parsingQueue == null) {
                    parsingQueue = new ParsingQueueProvider();
                }
            }
        }
        return parsingQueue;
    }

    public final Uri getSilentUpdateUri() {
		return Uri.parse("content://" + authority + "/internal/silentupdate");
	}

	@Override
	public boolean hasAssets() {
		Cursor c = null;
		try {
		    // Uses the next-content URI from AdVideoContract with this authority; any row at all
		    // makes the result true.
		    c = context.getContentResolver().query(
		            AdVideoContract.AdVideo.getNextContentUri(authority),
		            new String[] {"_id"},
		            null, null, null);
			return (c != null ? c.getCount() : 0) > 0;
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
	}

	@Override
	public List<IIdentifier> getByAssetId(final String assetId) {
		// Selects rows of /content whose assetId equals the argument, bound as a parameter, oldest
		// first; paging is handled by queryIdentifiers.
		return queryIdentifiers(new NullAssetProvider() {

            @Override
			public Cursor queryAssets(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
				return context.getContentResolver().query(Uri.parse(toContentBase(authority) + "/content"), projection, "assetId=?", new String[]{ assetId }, sortOrder);
			}
		}, "creationTime ASC");
	}

	/*
	 * IAssetManager members: the client's view of this store.
	 */

	@Override
	public List<IIdentifier> getAssetsByUrl(final String assetUrl) {
		return queryIdentifiers(new NullAssetProvider() {

            @Override
			public Cursor queryAssets(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
				return context.getContentResolver().query(Uri.parse(toContentBase(authority) + "/content"), projection, "assetUrl=?", new String[]{ assetUrl }, sortOrder);
			}
		}, "creationTime ASC");
	}

	/** The identifier string of an asset is its uuid; null when no asset has it. */
	@Override
	public IIdentifier findAsset(final String identifierString) {
		List<IIdentifier> found = queryIdentifiers(new NullAssetProvider() {

            @Override
			public Cursor queryAssets(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
				return context.getContentResolver().query(Uri.parse(toContentBase(authority) + "/content"), projection, "uuid=?", new String[]{ identifierString }, sortOrder);
			}
		}, null);
		// Only the first match by uuid is returned; with no sort order queryIdentifiers orders by
		// _id, so the lowest id wins.
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds the asset at the end of the download queue. */
	@Override
	public void addAsset(IAsset asset) {
		queue.addToQueue(asset);
	}

	/** True when the asset is in the download queue. */
	@Override
	public boolean isQueued(IAsset asset) {
		if (asset == null) {
			return false;
		}
		Cursor c = null;
		try {
			// Looks up the id in the queued-assets view, so an asset that exists but is not queued
			// gives false.
			c = queue.queryFiltered(new String[] {"_id"}, "_id=?", new String[] { Integer.toString(asset.getId()) });
			return c != null && c.getCount() > 0;
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
	}

	/** Stores the client-editable fields of the asset (see updateAssetMetadata). */
	@Override
	public void update(IAsset asset) {
		updateAssetMetadata(asset);
	}

	/** Deletes every downloaded asset (the assets are removed, not reset). */
	@Override
	public void deleteAll() {
		flushDownloads(true, false);
	}

	/** Sets the number of concurrent downloads in the SDK settings. */
	@Override
	public void setMaxConcurrent(int concurrent) {
		// Does nothing when the settings provider has no settings.
		com.briridor.virtuososdk.client.ISettings settings = CommonUtil.getSettingsProvider().getSettings();
		if (settings != null) {
			settings.setConcurrentLimit(concurrent);
		}
	}

	/** Tells the observers of the assets to query them again. */
	@Override
	public void refresh() {
		// Notifies the root assets URI; cursors from queryAssets on this store are registered on
		// that URI, so their observers query again.
		context.getContentResolver().notifyChange(getContentUri(), null);
	}

	/** The queued assets. */
	@Override
	public IAssetProvider getActiveProvider() {
		return queue;
	}

	/** All assets. */
	@Override
	public IAssetProvider getPrimaryProvider() {
		// The store itself serves as the provider of all assets, through /assets/root.
		return this;
	}

	/** The assets held back from the queue. */
	@Override
	public IAssetProvider getSecondaryProvider() {
		return deferredAssets;
	}

	/** The downloaded assets. */
	@Override
	public IAssetProvider getCompletedProvider() {
		return downloadedAssets;
	}

	@Override
	public DownloadStore getDownloadStore() {
		return downloadStore;
	}

	@Override
	public IIdentifier get(final int id) {
		// Queries the single row /content/<id>; an empty list, for example after an exception in
		// queryIdentifiers, gives null.
		List<IIdentifier> resultAssetList = queryIdentifiers(new NullAssetProvider() {

            @Override
			public Cursor queryAssets(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
				return context.getContentResolver().query(ContentUris.withAppendedId(Uri.parse(toContentBase(authority) + "/content"), id), projection, selection, selectionArgs, sortOrder);
			}
		}, null);
		if(resultAssetList.isEmpty()) {
			return null;
		}
		return resultAssetList.get(0);
	}

	@Override
	public IIdentifier getIdentifierByCid(final String cid) {
		List<IIdentifier> resultAssetList = queryIdentifiers(new NullAssetProvider() {

            @Override
			public Cursor queryAssets(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
				// The cid is appended to the path as it is, not bound as a selection argument.
				return context.getContentResolver().query(Uri.parse(toContentBase(authority) + "/content/cid/"+cid), projection, selection, selectionArgs, sortOrder);
			}
		}, null);
		if(resultAssetList.isEmpty()) {
			return null;
		}
		return resultAssetList.get(0);
	}

	@Override
	public void addMpdAsset(MPDAssetBuilder.MPDAssetParams mpdParams) {
		// Hands the parameters, this store and the sync listener to AddAssetProcessor, which
		// creates the asset.
		AddAssetProcessor.launch(mpdParams, this, syncEventListener);
	}

	@Override
	public long getTotalDiskUsageMb()
	{
		// The megabyte value from CommonUtil is cast to long, which drops any fraction.
		return (long) CommonUtil.bytesToMegabytes(getTotalDiskUsage());
	}
	
	/**
	 * Return the total current disk usage 
	 * @return the summed current size of all assets
	 */
	@Override
	public double getTotalDiskUsage()
	{
		double usage = 0;
		Cursor c = null;
		try
		{
		    // Sums the currentSize column over all rows of /assets/root; each value is read as a
		    // long and added to a double.
		    c = queryFiltered(new String[] { "currentSize" },
		            null, null);

			if (c != null && c.moveToFirst()) {
				do {
					usage += c.getLong(0);
				} while(c.moveToNext());
			}
			if (c != null)
				c.close();
			// Closed and nulled inside try so the finally block only closes a cursor left open by
			// an exception.
			c = null;
		}
		catch (Exception ex)
		{
            // On an exception the sum gathered so far is returned, so the result can be short of
            // the real total.
            Logger.warn("Caught exception while fetching total disk usage size: " + ex);
		}
		finally
		{
			if (c != null && !c.isClosed())
				c.close();
		}
		return usage;
	}

	@Override
	public Cursor queryAll() {
		return queryAssets(null, null, null, null);
	}

	@Override
	public Cursor queryFiltered(String[] projection, String selection,
			String[] selectionArgs) {
		return queryAssets(projection, selection, selectionArgs, null);
	}

	@Override
	public Cursor queryAssets(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Uri uri = getContentUri();
    	Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    	cursor.setNotificationUri(context.getContentResolver(), uri);
    	return cursor;
	}

	@Override
	public boolean updateAsset(final DownloadAsset assetIn,
			final boolean isDownloader) {
		// Downloader updates go through the silent update path, others through /internal/update.
		Uri uri = isDownloader? getSilentUpdateUri() : getInternalUpdateUri();
		return updateRow(ContentUris.withAppendedId(uri, assetIn.getId()), assetIn.toContentValues());
	}
	public final Uri getInternalUpdateUri() {
		return Uri.parse("content://" + authority + "/internal/update");
	}

	@Override
	public boolean updateFirstPlayTime(final DownloadAsset assetIn) {
        ContentValues cv = new ContentValues();
        // The firstPlayTime column gets the asset's getExpiryTime value; expiry then runs at once,
        // not posted to the handler.
        cv.put("firstPlayTime", assetIn.getExpiryTime());
		boolean success = updateRow(ContentUris.withAppendedId(getUpdateUri(), assetIn.getId()), cv);
		if(success) {
			ExpiryWorker.runExpiryForProcess(context);
		}
        return success;
	}

	@Override
	public List<String> getAssetIds(boolean includeErrored) {
		List<String> resultAssetIds = new ArrayList<>();
		Cursor c = null;
		try {
			// Only rows with errorType above -2 are read, so rows with errorType -2 or lower are
			// left out.
			c = context.getContentResolver().query(Uri.parse("content://" + authority + "/content"),
					new String[] { "assetId" },
					"errorType >-2",
					null, null);
			if (c != null) {
				int idIndex = c.getColumnIndex("assetId");
				while (c.moveToNext()) {
					String assetId = c.getString(idIndex);
					// With includeErrored every row adds its id, duplicates included; without it
					// an id already in the list is skipped, so ids A, A, B give [A, A, B] or [A,
					// B].
					if (includeErrored || !resultAssetIds.contains(assetId))
						resultAssetIds.add(assetId);
				}
			}
		}
			finally
		{
			if (c != null && !c.isClosed())
				c.close();
		}
		return resultAssetIds;
	}

	/**
	 * Return a list of assets Ids that are eligible to download.  This is a subset of the result of {@link #getAssetIds(boolean)} that
     * excludes asset ids whose stored download permission response was not approved.
     *
     * @param includeErrored Set this to true if duplicate IDs should be kept, false if each id should be returned once.
     */
    @Override
	public List<String> getPermittedAssetIds(boolean includeErrored) {
		List<String> resultAssetIds = new ArrayList<>();
		
		// Without quota limits every asset id is permitted.
		if (CommonUtil.hasQuotaLimits(powerMonitor, downloadMonitor)){
			Cursor c = null;
			try {
				c = context.getContentResolver().query(Uri.parse("content://" + authority + "/content"), new String[] { "assetId", "downloadPermissionResponse" },
                                "errorType >-2", null, null);
				if (c != null) {
					int idIndex = c.getColumnIndex("assetId");
					int permResIndex = c.getColumnIndex("downloadPermissionResponse");
					while (c.moveToNext()) {
						String assetId = c.getString(idIndex);
						IAssetPermission assetPermission = (IAssetPermission)Extensions$AssetCursorWrapper.getBase64Object(c, permResIndex);
						// A row with no stored permission response is added without the duplicate
						// check; a row whose response is not allowed is skipped.
						if (assetPermission == null || (assetPermission.isAllowed() && (includeErrored || !resultAssetIds.contains(assetId)))) {
							resultAssetIds.add(assetId);
						}
					}
				}
			}
			finally
			{
				if (c != null && !c.isClosed())
					c.close();
			}
		} else {
			resultAssetIds = getAssetIds(includeErrored);
		}
		return resultAssetIds;
	}

	@Override
	public void flush()
	{
		flushDownloads(false, false);
	}

	@Override
	public void flushDownloads(boolean deleteAssets, boolean resetAssets)
	{
		// The work runs on a new thread named virtuosoDelete, so this method returns before
		// anything is deleted or reset.
		new Thread(new Runnable() {

            @Override
			public void run()
			{
				ContentResolver res = context.getContentResolver();
				// Observers of the flush URI are told before the delete task starts, and of
				// flush_complete after execute returns.
				res.notifyChange(Uri.parse("content://" + authority + "/downloads/flush"), null);
				new DeleteTask(deleteAssets, resetAssets, downloadMonitor).prepare(context, authority).execute();
				res.notifyChange(Uri.parse("content://" + authority + "/downloads/flush_complete"), null);
			}
		}, "virtuosoDelete").start();
	}
	/**
	 * Request the existing asset be marked for deletion.
	 * @param asset to delete.
	 */
	@Override
	public void markAssetDeleted(IAsset asset) {
		// Stores delete reason 1; removeAsset stores 0 for the same kind of request.
		requestDelete(context, asset.getId(), 1);
	}
	
	@Override
	public void expireAssetById(int assetId) {
	    ContentValues values = new ContentValues();
		// Sends empty values; the expire URI and the asset id alone tell the provider what to do.
		context.getContentResolver().update(ContentUris.withAppendedId(getExpireUri(), assetId), values, null, null);
	}

	@Override
	public void removeAsset(IAsset asset) {
		if (asset == null)
		{
			return;
		}
		// A null asset is ignored; otherwise a delete request with reason 0 is written for its id.
		requestDelete(context, asset.getId(), 0);
	}
	
	@Override
	public void expire(IAsset asset) {
		if (asset == null)
		{
			return;
		}
		expireAssetById(asset.getId());
	}
	
	/**
	 * Return the uri that can be used to expire an asset.
	 * @return the expire uri
	 */
	public final Uri getExpireUri() {
		return Uri.parse("content://" + authority + "/assets/expire");
	}

	/**
	 * Runs expiry on the asset
	 */
	private void runExpiry() {
		ExpiryWorker.runExpiryForProcess(context);
	}

	@Override
	public final Uri getContentUri() {
		return Uri.parse("content://" + authority + "/assets/root");
	}

    	/**
	 * Add an asset to a table for deletion
	 * @param context for database access
	 * @param assetId asset to delete
	 * @param resetState delete reason stored with the request
	 */
	public final void requestDelete(Context context, int assetId, int resetState) {
		if (Logger.isLoggable(Log.INFO))
			Logger.info("requesting delete on " + assetId);
		
        ContentValues cv = new ContentValues();
		// The reason is the only value sent; the delete path and the appended id name the row.
		cv.put("delete_reason", resetState);
		context.getContentResolver().update(ContentUris.withAppendedId(getDeleteUri(), assetId), cv, null, null);
	}

	/**
	 * Update the record at the given uri with the supplied values.
	 * @param uri uri representing the record to update
	 * @param cv content values to update.
	 * @return true on success false otherwise.
	 */
	public final boolean updateRow(Uri uri, ContentValues cv) {
		int rows = 0;
		boolean success;
		try {
			// Any exception leaves rows at 0, so failure and "no row matched" both give false.
			rows = context.getContentResolver().update(uri, cv, null, null);
		} catch (Exception ex) {
			if (Logger.isLoggable(Log.DEBUG)) { Logger.debug("Exception is gracefully handled.  Logging for tracking purposes.",ex); }
		}
		success = (rows > 0);
		return success;
	}

	public static IIdentifier identifierFromCursor(Cursor cursor) {
		IIdentifier resultAsset = null;
		// Throws IllegalArgumentException when the cursor has no contentType column, since
		// getColumnIndexOrThrow is used.
		int columnIndex = cursor.getColumnIndexOrThrow("contentType");
		int type = cursor.getInt(columnIndex);
		// Type 1 makes a file identifier, type 4 a segmented one; any other type is logged and
		// gives null, which callers then add to their lists as a null entry.
		if (type == 1) {
			resultAsset = IdentifierFactory.fromCursor(cursor);
		} else if (type == 4) {
			resultAsset = IdentifierFactory.segmentedFromCursor(cursor);
		} else {
			Logger.warn("Unknown identifier type " + type);
		}
		return resultAsset;
	}

	/**
	 * Reads all identifiers from the provider in pages of 250 rows.
	 */
	public final List<IIdentifier> queryIdentifiers(IAssetProvider queryProvider, String sortOrder) {

		List<IIdentifier> resultAssetList = new ArrayList<>();

		// Without a sort order rows are ordered by _id, giving a stable order so the offsets below
		// do not skip or repeat rows between pages.
		if (TextUtils.isEmpty(sortOrder)) {
			sortOrder = "_id ASC LIMIT ";
		} else {
			sortOrder = sortOrder + " LIMIT ";
		}

		int locationIndex = 0;
		// The limit string is "offset, count", so the first page asks for "... LIMIT 0, 250".
		String limit = locationIndex + ", " + 250;
		Cursor c = null;
		try {
			c = queryProvider.queryAssets(null, null, null, sortOrder+limit);
			// Keeps fetching until a page comes back empty or null. For 600 rows the pages start
			// at 0, 250, 500 and 750, with 250, 250, 100 and 0 rows; the empty page ends the loop.
			while (c != null && c.getCount() > 0) {
				Logger.logWithTag(IAssetProvider.class.getName(), "retrieving paged results: [" + c.getCount() +", "+limit +"]");
				if (c.moveToFirst()) {
			        do {
			        	resultAssetList.add(identifierFromCursor(c));
			        } while(c.moveToNext());
			    }
				// The offset grows by 250 after each page, and the old cursor is closed before the
				// next query replaces it.
				locationIndex += 250;
				limit = locationIndex + ", 250";
				c.close();
				c = queryProvider.queryAssets(null, null, null, sortOrder+limit);
			}
		}
		catch(Exception ex) {
			// An exception ends paging; the rows already read are still returned.
			if (Logger.isLoggable(Log.DEBUG)) { Logger.debug("Exception is gracefully handled.  Logging for tracking purposes.",ex); }
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
		return resultAssetList;
	}
	
	/**
	 * Converts an {@link IAsset} object to ContentValues
	 * @param asset the asset to convert
	 * @return an {@link android.content.ContentValues} representation of asset
	 */
	public final ContentValues toValues(IAsset asset) {
		ContentValues values;
		// DownloadAsset supplies its own values; other assets are mapped field by field, and a
		// null asset gives empty values.
		if (asset instanceof DownloadAsset) {
			values = ((DownloadAsset) asset).toContentValues();
		} else {
			values = new ContentValues();
			if (asset != null) {
	            values.put("firstPlayTime", asset.getExpiryTime());
				values.put("description", asset.getDescription());
				values.put("startWindow", asset.getLastUpdate());
				values.put("ead", asset.getEndTime());
				values.put("eap", asset.getSize());
				values.put("endWindow", asset.getPriority());
				values.put("customHeaders", CommonUtil.bundleToJson(asset.getExtras(), "headers"));
				values.put("assetDownloadLimit", asset.getRetryCount());

				// Segmented assets also write their media columns and the pelvara flag; a plain
				// IFile adds nothing beyond the common columns.
				if (asset instanceof ISegmentedAsset) {
					values.put("bitrate", ((ISegmentedAsset) asset).getLastModified());
					values.put("audio_bitrate", ((ISegmentedAsset) asset).getMaxSegmentSize());
					values.put("resolution", ((ISegmentedAsset) asset).getBaseUrl());
					values.put("targetDuration", ((ISegmentedAsset) asset).getManifestSize());
					values.put("hlsFragmentCount", ((ISegmentedAsset) asset).getDownloadedSegments());
					values.put("assetDownloadLimit", asset.getRetryCount());
					values.put("pelvara", ((ISegmentedAsset) asset).isPaused());
				} else if (asset instanceof IFile) {
				}
			}
		}
		return values;
	}

	/**
	 * Insert the values contained in the supplied asset into the database.
	 * @param asset element to insert.
	 * @return false; the asset's id is set to the new row id on success.
	 * @throws AssetCreationFailedException if the row could not be inserted.
	 */
	public final boolean insertIntoDatabase(DownloadAsset asset) throws AssetCreationFailedException {

		boolean ret = true;
		ContentValues cv = null;
		// assign a local file path to the asset
		{
			// The file path is made before insert, and its use depends on type: 4 becomes the
			// manifest URL, 1 the file name.
			String filename = MediaFileFactory.createFilePath(
					asset, downloadMonitor, keyValueStore, this.context);
			if (asset.getType() == 4) {
				((IEngVSegmentedFile)asset).setManifestUrl(filename);
				// Type 4 assets also get start count -3 and deleted set to false before their
				// first insert.
				asset.setStartCount(-3);
				asset.setDeleted(false);
			} else if (asset.getType() == 1) {
				((IEngVFile)asset).setFileName(filename);
			}
		}

        long markTimeMilli = monitor.getMark();
		boolean wroteToDb = false;

		// A -1 in any of these four fields is replaced by a default before the row is written: the
		// current mark, Long.MAX_VALUE, or the power monitor's default end or expiry time.
		if (asset.getLastUpdate() == -1L) {
            asset.setDownloadedBytes(markTimeMilli);
		}
		if (asset.getPriority() == -1L) {
            asset.setStartTime(Long.MAX_VALUE);
		}
		if (asset.getEndTime() == -1L) {
            asset.setDownloadTime(powerMonitor.getDefaultEndTime());
		}
		if (asset.getSize() == -1L) {
            asset.setExpiryTime(powerMonitor.getDefaultExpiryTime());
		}

		cv = toValues(asset);
		// Both time columns get the same mark, so a new row starts with modifyTime equal to
		// creationTime.
		cv.put("modifyTime", markTimeMilli);
		cv.put("creationTime", markTimeMilli);

		if (Logger.isLoggable(Log.DEBUG))
		{
			Logger.debug("inserting into db:  " + asset.getIdentifierString());
		}

		// Insert the asset into the DB, this gives us a real Id
		Uri result = context.getContentResolver().insert(getContentsUri(), cv);

		if (result == null)
			throw new AssetCreationFailedException("DB creation error");

		// grab the asset id from the result
        int assetId = Integer.parseInt(result.getPathSegments().get(1));
        wroteToDb = true;
		ExpiryWorker.runExpiryForProcess(context);
        asset.setSequence(assetId);

		// wroteToDb is always true by this point, so a successful insert returns false; a failed
		// insert ends in the exception above instead.
		ret = !wroteToDb;
		return ret;
	}

	@Override
	public boolean updateParsedAsset(DownloadAsset assetIn) {
		return updateRow(ContentUris.withAppendedId(getParserUpdateUri(this.authority), assetIn.getId()), assetIn.toContentValues());
	}

	@Override
	public VirtuosoSegmentedFile createSegmentedFile(String assetId,
			String downloadUrl, String userId, boolean downloadDrm,
			boolean isPelvaRa, int cacheStatus, long size, long fileSize, long expiryTime,
			long availEndTime, long availStartTime, long drmSize, int downloadRetries)
			throws AssetCreationFailedException {

		// The parameters map to setters and fields as named, for example bitrate from size and
		// setDownloadTime from expiryTime; insertIntoDatabase then gives the file its row id.
		VirtuosoSegmentedFile newFile = VirtuosoSegmentedFile.createSegmentedAsset(assetId, userId, downloadDrm);
		if (downloadUrl != null)
			newFile.setAssetUrl(downloadUrl);
		newFile.setPaused(isPelvaRa);
		newFile.setStatus(cacheStatus);
		newFile.bitrate = size;
		newFile.audioBitrate = fileSize;
		newFile.setDownloadTime(expiryTime);
		newFile.setExpiryTime(availEndTime);
		newFile.setDownloadedBytes(availStartTime);
		newFile.setStartTime(drmSize);
		newFile.setFlags(downloadRetries);
		// For pelvara assets the owner is recorded in the download store before the row is
		// inserted.
		if (isPelvaRa)
		{
			downloadStore.setAssetOwner(newFile.assetId, newFile.userId);
		}
		insertIntoDatabase(newFile);
		return newFile;
	}

	@Override
	public VirtuosoSegmentedFile createHlsSegmentedFile(String hlsPath,
			String downloadUrl, String userId, boolean downloadDrm, boolean allow3G,
			boolean isPelvaRa, int cacheStatus, long size, long expiryTime,
			long availEndTime, long availStartTime, long drmSize, int downloadRetries)
			throws AssetCreationFailedException {
		VirtuosoSegmentedFile newFile = VirtuosoSegmentedFile.createHlsSegmentedFile(hlsPath, userId, downloadDrm, allow3G);
		if (downloadUrl != null)
			newFile.setAssetUrl(downloadUrl);
		newFile.setPaused(isPelvaRa);
		newFile.setStatus(cacheStatus);
		newFile.setDownloadTime(expiryTime);
		newFile.setExpiryTime(availEndTime);
		newFile.setDownloadedBytes(availStartTime);
		newFile.setStartTime(drmSize);
		newFile.setFlags(downloadRetries);
		if (isPelvaRa)
		{
			downloadStore.setAssetOwner(newFile.assetId, newFile.userId);
		}
		newFile.bitrate = size;
		// Adds the "VOD" key with value "U3" to the file before insert.
		newFile.addKeyValue("VOD", "U3");
		insertIntoDatabase(newFile);
		return newFile;
	}

	@Override
	public int countPelvaRaNotReady() {
		Cursor c = null;
		try {
			// Same selection as the queue's countPelvaRaPending, but over all assets at
			// /assets/root instead of only queued ones.
			c = context.getContentResolver().query(
					getContentUri(),
					new String[]{"_id"},
					"pelvara =1 AND pelvaRaReady=0", null, null);
			return (c != null)? c.getCount():0;
		} finally {
			if (c != null && !c.isClosed())
				c.close();
		}
	}
}
