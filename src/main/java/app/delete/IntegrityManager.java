/*
 * Runs a throttled cleanup that brings download directories on disk in line with the fragment,
 * manifest, asset and ad rows reached through the content provider. run waits for the settings
 * registry to load and honours a reset flag. Unless reset, it then proceeds at most once per
 * thirty minutes across all instances, through the static lastScanTime. A scan deletes orphaned
 * fragment rows, then entries under the base path with no matching asset row, then asset rows
 * whose files are gone, and finally ad entries with no ad row. The disk passes match each
 * top-level entry to a row by its exact filePath.
 */
package app.delete;

import android.util.Log;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import ads.store.AdVideoContract;
import ads.store.ContentColumns;
import ads.store.FragmentColumns;
import ads.store.ManifestContract;

import app.work.WorkScheduler;

import com.briridor.common.utility.Logger;

import fs.DownloadMonitor;
import fs.KeyValueStore;

import java.io.File;

/**
 * Runs our periodic integrity check if enough time has elapsed on the last check.
 */
public class IntegrityManager extends Thread {

    public final Context appContext;

    /**
     * Static, so the thirty-minute throttle is shared by every instance in the process; 0 means no
     * scan yet and always lets run proceed.
     */
    public static long lastScanTime = 0;

    public final String authority;

    /**
     * Passed to the settings registry to resolve the download directories.
     */
    public final DownloadMonitor storageLocation;

    /**
     * Key value settings registry.
     */
    public final KeyValueStore settingsRegistry;

    /**
     * Constructor. Takes the context to work in.
     *
     * @param context     Context to work in.
     * @param authority   Authority string for our content uris.
     * @param monitor     used with the registry to resolve the download directories
     * @param keyStore    key value settings registry
     */
    public IntegrityManager(Context context, String authority, DownloadMonitor monitor, KeyValueStore keyStore) {
        if (Logger.isLoggable(Log.DEBUG)) Logger.debug("IntegrityManager: constructing");
        // Keeps the application context rather than the context passed in.
        appContext = context.getApplicationContext();
        this.authority = authority;
        storageLocation = monitor;
        settingsRegistry = keyStore;
    }

    /*
     * Remove fragments no longer attached to a content item from the database.
     */
    public final void deleteOrphanedFragments() {
        int deleteFrags;
        try {
            // The uri alone selects the rows, with no selection or arguments; exceptions are
            // logged and swallowed so the later steps in run still go ahead.
            deleteFrags = appContext.getContentResolver().delete(FragmentColumns.orphanedFragmentUri(authority), null, null);
            if (deleteFrags != 0) Logger.warn("Deleted orphaned fragments from database: " + deleteFrags);
        } catch (Exception e) {
            Logger.error("Exception caught while doing orphaned segment checks ", e);
        }
    }

    /**
     * Removes orphaned ad assets from disk
     * @param adDir destination directory
     */
    public final void deleteOrphanedAds(String adDir)
    {
        // A null or empty ad path leaves nothing to check.
        if (TextUtils.isEmpty(adDir)) return;

        File d = new File(adDir);
        // listFiles returns null when the path is not a readable directory, which ends this pass
        // quietly.
        File[] contents = d.listFiles();
        if (contents == null) {
            return;
        }

        ContentResolver resolver = appContext.getContentResolver();
        String selection = "filePath=?";
        Cursor localCursor = null;
        // Only top-level entries are checked, each by one query against the ad table.
        for (File f : contents) {
            String path = f.getAbsolutePath();
            // Directory paths are matched with a trailing slash; for example /data/ads/abc is
            // looked up as /data/ads/abc/.
            if (f.isDirectory()) path += "/";
            try {
                localCursor = resolver.query(AdVideoContract.AdVideo.getContentUri(authority), AD_PROJECTION, selection, new String[]{path}, null);
                // A null cursor counts the same as no match, so the entry is deleted.
                if (localCursor == null || localCursor.getCount() == 0) {
                    if (Logger.isLoggable(Log.INFO)) Logger.info("deleting orphaned ad content: " + f.toString());
                    boolean ok = false;
                    if (f.isFile()) {
                        ok = f.delete();
                    } else if (f.isDirectory()) {
                        // Only direct children are removed; if one is a non-empty subdirectory its
                        // delete fails, the outer delete then returns false and the failure is
                        // logged.
                        File[] files = f.listFiles();
                        if (files != null && files.length > 0) {
                            for (File file : files)
                                file.delete();
                        }
                        // now delete directory
                        ok = f.delete();
                    }
                    if (!ok)
                        Logger.warn("delete failed: " + path);
                }
            } finally {
                // The cursor is closed on each iteration, before the next query reuses the
                // variable.
                if (localCursor != null)
                    localCursor.close();
            }
        }
    }

    /*
     * Delete content from disk that no database item points to.
     */
    public final void deleteOrphanedContent(String destDir, String adDir) {

        if (TextUtils.isEmpty(destDir)) return;

        boolean avoidAds = !TextUtils.isEmpty(adDir);

        File d = new File(destDir);
        File[] contents = d.listFiles();
        if (contents == null) {
            return;
        }

        ContentResolver resolver = appContext.getContentResolver();
        String selection = "filePath=?";
        Cursor localCursor = null;
        for (File f : contents) {
            String path = f.getAbsolutePath();
            // The ad directory is skipped by a case-insensitive match of the configured path
            // against the absolute path, so adDir has to be in that absolute form, without a
            // trailing slash, to match; deleteOrphanedAds cleans it instead.
            if (avoidAds && path.equalsIgnoreCase(adDir))
                continue;
            if (f.isDirectory()) path += "/";
            try {
                localCursor = resolver.query(ContentColumns.ContentUris2.contentUri(authority), ASSET_PROJECTION, selection, new String[]{path}, null);
                if (localCursor == null || localCursor.getCount() == 0) {
                    if (Logger.isLoggable(Log.INFO)) Logger.info("deleting orphaned content: " + f.toString());
                    boolean ok = false;
                    if (f.isFile()) {
                        ok = f.delete();
                    } else if (f.isDirectory()) {
                        File[] files = f.listFiles();
                        if (files!=null && files.length>0) {
                            for (File file:files)
                                file.delete();
                        }
                        // now delete directory
                        ok = f.delete();
                    }
                    if (!ok)
                        Logger.warn("delete failed: " + path);
                } else {
                    // the item is still in the db; a positive content state schedules the asset delete work
                    localCursor.moveToFirst();
                    // This needs contentState in ASSET_PROJECTION. Exceptions here are not caught in
                    // this method and end the whole scan in run().
                    int contentState = localCursor.getInt(localCursor.getColumnIndexOrThrow("contentState"));
                    // A new WorkScheduler is built for each matching row, so several such rows
                    // each enqueue the delete work and send their own notification.
                    if(contentState>0)
                    {
                        WorkScheduler ws =new WorkScheduler(true);
                        ws.enqueueAssetDelete();
                        ws.onStartup(true);
                        Uri uri = Uri.parse("content://" + authority + "/assets/deletion");
                        appContext.getContentResolver().notifyChange(uri, null);
                    }
                }
            } finally {
                if (localCursor != null)
                    localCursor.close();
            }
        }

        try {
            // The second pass works the other way: for rows with pending 0, contentState 0 and
            // errorType other than 11, it checks that the stored filePath still exists.
            localCursor = resolver.query(ContentColumns.ContentUris2.contentUri(authority), ASSET_PROJECTION, "pending=0 AND errorType != 11 AND contentState=0", null, null);

            if (localCursor != null && localCursor.getCount() > 0) {
                localCursor.moveToFirst();
                do {

                    int id = localCursor.getInt(localCursor.getColumnIndexOrThrow("_id"));
                    String uuid = localCursor.getString(localCursor.getColumnIndexOrThrow("uuid"));
                    String path = localCursor.getString(localCursor.getColumnIndexOrThrow("filePath"));

                    if (Logger.isLoggable(Log.INFO)) Logger.info("Checking to see if downloaded item at " + path + " still exists on disk.");
                    File f = new File(path);
                    // A missing file removes the asset row along with its segments and manifest
                    // entry; observers of assets/downloaded are told only when that succeeds.
                    if (!f.exists()) {
                        if (Logger.isLoggable(Log.INFO)) Logger.info("Downloaded content was deleted, but database item still exists.  Deleting database item.");
                        if (!this.deleteFromDb(id, uuid)) {
                            Logger.warn("delete from db failed for uuid: " + uuid);
                        } else {
                            Uri uri = Uri.parse("content://" + authority + "/assets/downloaded");
                            appContext.getContentResolver().notifyChange(uri, null);
                        }
                    }
                }
                while (localCursor.moveToNext());
            }
        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }

    }

    /*
     * Delete an asset and its segments from the database.
     */
    public final boolean deleteFromDb(int id, String uuid) {
        int count = 0;
        int assetCount = 0;
        boolean res = true;
        try {
            ContentResolver resolver = appContext.getContentResolver();
            if (Logger.isLoggable(Log.DEBUG)) Logger.debug("attempting to delete segments for " + uuid);
            // Fragments go first, keyed by parentUuid, then manifest rows by uuid, then the asset
            // row by _id; an exception partway leaves earlier deletes in place and returns false.
            count = resolver.delete(FragmentColumns.fragmentUri(authority), "parentUuid=?", new String[]{uuid});
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("deleted " + count + " segments from the db.");
                Logger.debug("attempting to delete from root manifest " + uuid);
            }
            int rootCount = resolver.delete(ManifestContract.manifestUri(authority), "uuid=?", new String[]{uuid});
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("deleted " + rootCount + " records from root");
                Logger.debug("attempting to delete " + uuid);
            }
            // id is an int concatenated into the selection, so no argument array is passed.
            assetCount = resolver.delete(ContentColumns.ContentUris2.contentUri(authority), "_id=" + id, null);
            if (Logger.isLoggable(Log.DEBUG)) Logger.debug("deleted " + assetCount + " from db.");
        } catch (Exception e) {
            Logger.error("deleteFromDb(): delete issue ", e);
            res = false;
        }
        // Success needs at least one fragment or asset row removed; manifest rows do not count.
        // Example: 0 fragments and 1 asset row give true, while 0 and 0 give false even with no
        // exception.
        if (count + assetCount <= 0) {
            res = false;
        }
        return res;
    }

    @Override
    public void run() {

        // Polls once a second until the registry is loaded; an interrupt is logged and the wait
        // carries on.
        while (!settingsRegistry.isLoaded()) {
            try {
                    if (Logger.isLoggable(Log.DEBUG)) Logger.debug("Integrity manager waiting on registry");
                    Thread.sleep(1000);
            } catch (InterruptedException e) {
                Logger.warn("Integrity manager wait failed");
            }
        }

        String value = settingsRegistry.getRegistryValue("reset_integrity");
        if (!TextUtils.isEmpty(value)) {
            // Clearing the flag limits its forced scan to the one run that sees it.
            settingsRegistry.setRegistryValue("reset_integrity", "");
            lastScanTime = 0; // force a scan below
        }

        // have we done this before...?
        long now = System.currentTimeMillis();
        // Example: with lastScanTime 1,000,000, a run at 2,000,000 is 1,000,000 ms later, under
        // 1,800,000, and returns; a run at 2,900,000 proceeds.
        if((now-lastScanTime) < 1800000/* every 30 mins */&& lastScanTime!=0)
            return;
        // The time is recorded before scanning, so a scan that fails still holds off the next one
        // for thirty minutes.
        lastScanTime = now;

        if (Logger.isLoggable(Log.INFO)) Logger.info("Integrity scan: Start");
        try {

            // Both paths are resolved by the registry with the download monitor; an empty base
            // path makes deleteOrphanedContent return at once.
            String destDir = settingsRegistry.getBaseDestPath(appContext, storageLocation);
            String adDir = settingsRegistry.getAdDestPath(appContext, storageLocation);

            if (Logger.isLoggable(Log.DEBUG)) Logger.debug("Retrieved Base Destination Path : " + destDir);

            // remove segments without a valid parent before anything is removed from disk
            deleteOrphanedFragments();

            // remove any data on disk that no asset row points to
            deleteOrphanedContent(destDir, adDir);

            // remove any ad assets present on disk that aren't in the db
            deleteOrphanedAds(adDir);
        }
        catch(Exception e)
        {
            // Any exception that reaches here ends the scan and skips the remaining steps.
            Logger.warn("Integrity Manager encountered an error during run: " + e.getMessage());
        }
        if (Logger.isLoggable(Log.INFO)) Logger.info("Integrity scan: Stop");
    }

    /**
     * Projection for asset lists.
     */
    public static final String[] ASSET_PROJECTION = new String[]{
            "_id", "filePath", "uuid", "contentState"
    };

    /**
     * Holds only _id and filePath, since deleteOrphanedAds needs nothing but the match count.
     */
    public static final String[] AD_PROJECTION = new String[]{
            "_id", "filePath"
    };

}
