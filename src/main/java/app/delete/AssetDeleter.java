package app.delete;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.briridor.common.utility.SdkConfig;
import com.briridor.common.utility.Logger;

import com.briridor.virtuososdk.backplane.ScheduledRequestWorker;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.drm.LicenseManager;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.internal.impl.workmanager.AssetDeleteWorker;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.utility.CommonUtil;

import app.download3.DownloadStore;

import app.work.WorkScheduler;

import fs.AssetRemover;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ads.store.ContentColumns;
import ads.store.FragmentColumns;
import ads.store.ManifestContract;

/**
 * <p>Class for the deletion of asset files from disk.
 * Queries the database looking for assets flagged
 * for removal and then removes those objects and remove from database.
 */
public class AssetDeleter  implements AssetRemover{
	public final DownloadStore listener;
	public final Context context;
	public final String packageName;

	public AtomicBoolean deletionInProgress;					// set while a deletion pass started by remove() is running

	/**
	 * The in-progress flag belongs to this instance, so only passes run through the same deleter
	 * exclude each other.
	 */
	public AssetDeleter(Context context, String packageName, final DownloadStore listener){
		this.context = context;
		this.packageName = packageName;
		this.listener = listener;
		deletionInProgress = new AtomicBoolean(false);

	}

    @Override
    public boolean removeObject(final int rowId,
									  final String uuid,
									  final String assetId,
									  final String filePath,
									  final int contentState) {

        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("Starting remove(DeletionObject).");
        }

		// An app request goes through startDeletion with deletionRequested true, which ignores and
		// never changes the in-progress flag.
		final List<DeletionObject> deletions = Collections.singletonList(
												new DeletionObject(rowId, uuid, assetId, filePath, contentState));
		return startDeletion(deletions, true);
	}

	// data about an asset to be deleted
	public class DeletionObject
	{
		public int rowId;
		public String filePath;
		public String uuid;
		public String assetId;
		public int contentState;
		public int origin = 0;		// what do we want this event to appear like it came from?

		public DeletionObject(int rowId, String uuid, String assetId, String filePath, int contentState) {
			this.rowId = rowId;
			this.uuid = uuid;
			this.assetId = assetId;
			this.filePath = filePath;
			this.contentState = contentState;

			// Content states other than 2, 4 and 5 keep origin 0, which notifyDeletionResult
			// reports as a user change.
			if(contentState == 2) {
				origin = 1;	// reported as a remote change
			}
			else if(contentState == 4) {
				origin = 2; // reported as an internal change
			}
			else if(contentState == 5) {
				origin = 5; // reported as a failed download
			}
		}

	}

	/**
	 * Delete a file or directory from disk.
	 *
	 * @return 5 on success, 1 if the file is not writable, 0 for the root directory
	 * and 4 if the delete failed
	 */
	public int deleteFile(File file, final String origPath) {
		// if we cannot directly modify the file we cannot do anything.
		if(!file.canWrite())
		{
			Logger.warn("File deletion failed for: " + origPath + " not writable");
			return 1;
		}

		// protect against deleting the root directory
		if("/".equalsIgnoreCase(origPath) )
		{
			Logger.warn("File deletion failed for: " + origPath + " cannot delete root");
			return 0;
		}

		// we need to handle recursive deletion, so recusively delete the child directories first if there are any
		if(file.isDirectory())
		{
			// Children must go first because File.delete fails on a directory that is not empty.
			deleteChildren(file);
		}

		// If any child survived, this delete fails and the caller gets 4, which queues another
		// attempt.
		if(!file.delete()) {
			Logger.warn("File deletion failed for: " + origPath);
			return 4;
		}
		if (Logger.isLoggable(Log.INFO)) {
			Logger.info("File deletion succeeded for: " + origPath);
		}

		return 5;
	}

	/**
	 * Find the assets in the database that need deletion.
	 * @return the assets to delete
	 */
	public final List<DeletionObject> collectDeletions() {
		List<DeletionObject> deletions = new ArrayList<>();
		Cursor cursor = null;

		try {
			ContentResolver cr = context.getContentResolver();
			// The selection takes not-removed rows with errorType 11 or a nonzero contentState,
			// plus removed rows in states 1, 2, 4 or 5.
			cursor = cr.query(Uri.parse("content://" + packageName + "/content"),
					new String[]{"_id", "uuid", "filePath",
							"contentState", "assetId"},
					"( removed=0 AND ( errorType=11 OR contentState!=0 )) OR " +
							"(removed=1 AND ( contentState=2 OR contentState=1 OR contentState=4 OR contentState=5))"
					, null,
					null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						// The projection order is _id, uuid, filePath, contentState, assetId, so
						// indexes 4 and 2 are deliberately swapped to match the constructor's
						// assetId, filePath order.
						DeletionObject obj = new DeletionObject(cursor.getInt(0), cursor.getString(1),
								cursor.getString(4), cursor.getString(2), cursor.getInt(3));
						boolean skipDelete = false;
						// If an asset has a last played time and it's within the allowed window to not be deleted, we wait and reschedule the delete
						IAsset lastPlayed = CommonUtil.segmentedFile;
						// A timestamp of 0 means no play is recorded, and the check is skipped.
						if (lastPlayed != null && obj.assetId.equalsIgnoreCase(lastPlayed.getAssetId()) && CommonUtil.timestamp != 0) {
							long now = CommonUtil.getServiceHelper().getDatabase().getClock().currentTime();
							// Whole minutes are used, truncated. For example, 10 minutes gives a
							// delay of 6; 14 minutes 59 seconds gives 14 and a delay of 2. The
							// rerun therefore always lands past the 15 minute window.
							long minutesSincePlay = TimeUnit.SECONDS.toMinutes(now - CommonUtil.timestamp);
							if (minutesSincePlay < 15L) {
								skipDelete = true;
								// APPEND chains this run after any pending work under the same
								// unique name instead of replacing it.
								WorkManager.getInstance(CommonUtil.getServiceHelper().getContext()).enqueueUniqueWork("VirtuosoDeleteWorker",
										ExistingWorkPolicy.APPEND,
										new OneTimeWorkRequest.Builder(AssetDeleteWorker.class)
												.setInitialDelay(16L - minutesSincePlay, TimeUnit.MINUTES).build());
								Logger.info("Delaying deletion on object due to last play time: " + obj.filePath);
							}
							else {
								// Once the window has passed, the shared last-played record is
								// cleared so later passes stop checking it.
								CommonUtil.segmentedFile = null;
								CommonUtil.timestamp = 0;
							}
						}
						if (!skipDelete) {
							deletions.add(obj);
							if (Logger.isLoggable(Log.INFO)) {
								Logger.info("Found and created deletion object for file at " + obj.filePath);
							}
						}
						cursor.moveToNext();
					}
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return deletions;
	}

    /**
     * Set the application's database to mark that this asset has
     * been expired but it's download files have been removed.
     *
     * @param rowId Id of the record to be updated
     */
	public final void markRemoved(int rowId) {
		try {
			ContentResolver cr = context.getContentResolver();
			// generate an update for this object in the database
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("attempting set removed flag on " + rowId);
			}
			ContentValues val = new ContentValues();
			val.put("removed", 1);
			// Exceptions are logged and swallowed, so the caller cannot tell whether the flag was
			// set.
			int result = cr.update(ContentUris.withAppendedId(
					Uri.parse("content://" + packageName + "/internal/silentupdate"), rowId), val, null, null);
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("set removed on " + result);
			}
		} catch (Exception e) {
			Logger.error("markRemoved(): issue ", e);
		}

	}

    /**
     * Delete all of the files in the directory and do this
     * recursively.
     * @param file File object for the directory to be deleted
     */
	public final void deleteChildren(File file) {

		// if something is an abstract path recursively delete all the child objects
		File[] files = file.listFiles();
		File delFile;
		
		// when you call listFiles on an object without permission to access the file it returns null so we need to protect against that
		if (files == null)
			return;

		// A failed child delete is only logged and the loop continues; the parent's own delete
		// will then fail.
		for(int n=0; n<files.length; n++)
		{
			String origPath = files[n].getPath();
			// recusively delete the child directories if file is a directory
			if(files[n].isDirectory()) 
				deleteChildren(files[n]);

			delFile = files[n];	
			if(!delFile.delete()) {
				Logger.warn("File deletion failed for: " + origPath);
			}
			else {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("File deletion succeeded for: " + origPath);
                }
            }
		}	
	}



     /**
     * Delete files from persistent storage and remove the asset from our database.
     *
     * @param deletions the assets to delete from persistent storage and from our database.
     */
   public void processDeletions(List<DeletionObject> deletions, boolean deletionRequested) {
		   
	   // The pass is still completed here, so an internal pass clears its flag even with nothing
	   // to do.
	   if (deletions == null || deletions.size() == 0) {
		   if (Logger.isLoggable(Log.DEBUG)) {
			   Logger.debug("File to delete not set or empty.  Returning");
		   }
        	deleteComplete2(deletionRequested);
		return;
	   }
	   
	   DeletionObject dObject = null;
	   File toDelete = null;
	   int response;
	   String uuid;
       for(int i=0; i<deletions.size(); i++) {
    	   // Reset for each object. 5 means "keep going" until deleteFile gives the real result. 3
    	   // means no path, 2 a missing file, 0 a path outside the media folder.
    	   response = 5;
    	   dObject = deletions.get(i);
    	   if(dObject == null)
    	   {
    		   // Null entries are skipped without any result notification.
    		   continue;
    	   }
	       uuid = dObject.uuid;
		    if (TextUtils.isEmpty(dObject.filePath)) {
		    	response = 3; // no path
		    }
	
		    if (response == 5) {
		    	if (Logger.isLoggable(Log.INFO)) {
		    		Logger.info("FileDeletionThread: attempting deleted on " + uuid);
		    	}
		    	
		    	toDelete = new File(dObject.filePath);
		    	if (!toDelete.exists()) {
		    		// a missing file is handled like a removed one
		    		if (Logger.isLoggable(Log.INFO)){
		                Logger.info("File deletion failed because it doesn't exist: " + dObject);
		        	}
		    		response = 2; 
		    	}

				// Only paths containing "virtuoso/media" are deleted from disk.
				if (response == 5 && !dObject.filePath.contains("virtuoso/media")) {
					if (Logger.isLoggable(Log.INFO))
						Logger.info("Not an SDK file. File deletion failed for " + dObject);
					response = 0;
				}

		    	if (response == 5)
		    		response = deleteFile(toDelete, dObject.filePath);
		    }
		    
		    // now we can take the exit code from deleting the file(s) and see what we need to do next
		    notifyDeletionResult(response, dObject);
       }
        // Called once after every object is handled, not per object.
        deleteComplete2(deletionRequested);
   }

	/**
	 * Delete the asset from the database
	 * @param rowId Row id to delete
	 * @param uuid Asset uuid to delete
	 * @return boolean True if it was deleted successfully, false otherwise
	 */
    public final boolean deleteFromDb(final int rowId, final String uuid) {
    	int deletedSegments = 0;
    	int deletedFromDb = 0;
    	boolean retVal = true;
    	try {
			ContentResolver cr = context.getContentResolver();
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("attempting to delete segments for " + uuid);
			}
			// Order: fragments by parent uuid, then manifest rows by uuid, then the content row by
			// _id.
			deletedSegments = cr.delete(FragmentColumns.fragmentUri(packageName), "parentUuid=?", new String[]{uuid});
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("deleted " + deletedSegments + " segments from the db.");
				Logger.debug("attempting to delete from root manifest " + uuid);
			}
			int deletedFromRoot = cr.delete(ManifestContract.manifestUri(packageName), "uuid=?", new String[]{uuid});
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("deleted " + deletedFromRoot + " records from root");
				Logger.debug("attempting to delete " + uuid);
			}
			deletedFromDb = cr.delete(ContentColumns.ContentUris2.contentUri(packageName), "_id=" + rowId, null);
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("deleted " + deletedFromDb + " from db.");
			}
    	} catch (Exception e) {
        	Logger.error("deleteFromDb(): delete issue ", e);
			 retVal = false;
        }

		// if we deleted neither segments nor the asset record then something is wrong.
		if(deletedSegments + deletedFromDb <= 0)
			retVal = false;

		return retVal;
    }
    
    
    /**
     * Start our deletion process.  If the deletion is initiated by the app
     * then we don't want to set our deletionInProgress flag to false when
     * it completes.
     * 
     * @param deletions The list of objects we want to delete.
     * @param deletionRequested True if the deletion was initiated by the app.  False if it
     * is initiated by us as part of our deletion and callback process.  
     * 
     *  @return boolean True if the deletion started.  False if it did not.
     */
    public final boolean startDeletion(final List<DeletionObject> deletions, boolean deletionRequested) {
    	
    	// Check to see if a file deletion is already in progress.  If it is then don't start
    	// a new one.  If it isn't then mark that a deletion is now in progress
    	if (Logger.isLoggable(Log.DEBUG)) {
    		Logger.debug("Passed mDeletionLock in remove()");
    	}
    	// An app-requested pass runs even while an internal pass holds the flag.
    	if(deletionInProgress.get() && !deletionRequested)
    	{
    		if (Logger.isLoggable(Log.DEBUG)) {
		        Logger.debug("Skipping remove(), execution in progress");
    		}
    		return false;
    	}

	    if (Logger.isLoggable(Log.INFO)) {
	        Logger.info("Removing files objects from disk: ");
	    }
    	
    	//Check to see if this was marked as having a deletion in progress.  It shouldn't be at this point.
    	// if it is set to in progress when we enter then we won't continue.  Note that if this deletion was
    	// requested by the app then we skip this check
    	boolean doDeleting = true;
    	// compareAndSet lets only one of several concurrent internal passes proceed. The check
    	// above just skips the work early.
    	if(!deletionRequested)
    		doDeleting = deletionInProgress.compareAndSet(false, true);
    	
    	// if doDeleting is set to true then the call to compareAndSet was able to set it to in progress
    	// go ahead and start the deletion.  Otherwise we don't have work to do
    	if(doDeleting) {
    		processDeletions(deletions, deletionRequested);
    	} else {
    		return false;
    	}
    	
		// processDeletions runs synchronously, so true means the pass has already finished.
		return true;
    }
    
    /**
     * Finishes a deletion pass.
     * @param deletionRequested true if the deletion was requested by the app
     */
     public void deleteComplete2(boolean deletionRequested) {
    	
    	if (Logger.isLoggable(Log.DEBUG)) {
	        Logger.debug("Starting deleteComplete().");
    	}
        
        // The download-removed report is scheduled after every pass, including empty ones.
        ScheduledRequestWorker.scheduleDownloadRemoved(context);

    	// only a pass started by remove() holds the in progress flag
        if(!deletionRequested)
        	deletionInProgress.set(false);

        if (Logger.isLoggable(Log.DEBUG)) {
	        Logger.debug("finished deleteComplete().");
        }
    }

	public void notifyDeletionResult(int response, DeletionObject dObject) {
		if (Logger.isLoggable(Log.DEBUG)) {
			Logger.debug("Deletion completed with " + response);
		}

		if(dObject == null)
		{
			Logger.error("Cannot complete deletion for a null object");
			return;
		}
		LicenseManager lic = new LicenseManager();
		boolean sendEvent = true;

		// Codes 1, 2, 3 and 5 go on to database cleanup. Code 4 requeues the delete with the same
		// state and changes nothing in the database. Codes 0 and unknown stop here.
		switch (response) {
			case 0:
				// the root directory or a file outside the SDK media folder
				Logger.warn("Invalid deletion request for " + dObject.rowId + " at " + dObject.filePath);
				return;
			case 1:
			case 2:
			case 5:
				break;
			case 3:
				Logger.warn("No path provided for " + dObject.rowId);
				break;
			case 4:
				// the file could not be deleted, request another attempt
				Logger.warn("deletion failed for " + dObject.rowId + " requesting new delete");
				new WorkScheduler().enqueueDeleteAsset(dObject.rowId, dObject.uuid, dObject.assetId, dObject.filePath, dObject.contentState, true);
				return;
			default:
				Logger.warn("Unhandled deletion response code " + response);
				return;
		}
		boolean deletedFromDb = false;
		// there are several valid states that could kick off our deletion process, handle the objects
		// appropriately
		switch (dObject.contentState) {
			// State 0 touches no records, but sendEvent stays true, so a deleted event is still
			// broadcast.
			case 0:
				break;
			case 1:
			case 2:
			case 4:
			case 5:
				// we delete all of the records from the database of the children and the asset itself
				deletedFromDb = deleteFromDb(dObject.rowId, dObject.uuid);
				// If the database delete fails, keys are kept and no event is sent.
				if (!deletedFromDb) {
					sendEvent = false;
				} else {
					if (Logger.isLoggable(Log.DEBUG)) {
						Logger.debug("deletion okay registering event");
					}
					// remove the DRM keys of the deleted asset
					lic.setAssetId(dObject.assetId);
					lic.removeAssetKeys(context);

					DownloadStore.ChangeSource source = DownloadStore.ChangeSource.USER;
					if (dObject.origin == 1) {
						source = DownloadStore.ChangeSource.REMOTE;
					} else if (dObject.origin == 2) {
						source = DownloadStore.ChangeSource.INTERNAL;
					} else if (dObject.origin == 5) {
						source = DownloadStore.ChangeSource.FAILED_DOWNLOAD;
					}
					listener.setChangeSource(dObject.assetId, dObject.uuid, source);
				}
				break;
			case 3:
				// expired asset: flag it as removed and remove its license
				markRemoved(dObject.rowId);
				lic.setAssetId(dObject.assetId);
				lic.removeAssetKeys(context);
				// let listeners know that the asset expired
				Bundle bundle = new Bundle();
				final String authCheckKey = "com.briridor.virtuososdk.client.pckg";
				bundle.putString(authCheckKey, packageName);
				bundle.putInt("_id", dObject.rowId);
				SdkConfig.BroadcastHelper.sendBroadcastWithContext(packageName + ".virtuoso.intent.action.ASSET_EXPIRED", bundle, context,
						VirtuosoContentBox.ClientMessageReceiver.class,
						VirtuosoService.ServiceMessageReceiver.class);
				// expired assets get no deleted event
				sendEvent = false;

				break;
			default:
				Logger.error("Invalid contentstate of " + dObject.contentState + " for " + dObject.rowId);
				break;
		}

		if (sendEvent) {
			// send an event so listening apps know we have deleted a set of files
			Bundle bundle = new Bundle();
			final String authCheckKey = "com.briridor.virtuososdk.client.pckg";
			bundle.putString(authCheckKey, packageName);
			bundle.putInt("_id", dObject.rowId);
			bundle.putString("assetId", dObject.assetId);
			bundle.putString("uuid", dObject.uuid);
			SdkConfig.BroadcastHelper.sendBroadcastWithContext(packageName + ".virtuoso.intent.action.ASSET_DELETED", bundle, context,
					VirtuosoService.ServiceMessageReceiver.class,
					VirtuosoContentBox.ClientMessageReceiver.class);
		}

	}

	 /**
	 * Delete all items flagged for removal from disk and update the backplane
	 * asynchronously with events.
	 * @return boolean. True if the the call successfully initiated a call to delete.  False if
	 * it could not.
	 */
	@Override
	public boolean remove() {
		if (Logger.isLoggable(Log.INFO)) {
			Logger.info("Starting remove().");
		}
		List<DeletionObject> deletions = collectDeletions();
		if (deletions.size() > 0) {
			return startDeletion(deletions, false);
		}
		Logger.info("No files to delete at this time");
		// True also when nothing is found. False comes only when another internal pass holds the
		// flag.
		return true;
	}
}
