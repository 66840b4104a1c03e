/*
 * Removes stored ad records that no longer belong to a usable content item, then removes ad video
 * records, and their files, that no ad slot refers to. cleanExpired runs both passes in order
 * through the ContentResolver and the authority given to the constructor, and uses deleteFilePath
 * and deleteRecursively for files on disk. Each pass closes its cursors in a finally block. An
 * exception in the first pass ends the call before the second pass runs.
 */
package app.ads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.briridor.common.utility.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import ads.store.AdSlotContract;
import ads.store.AdVideoContract;
import ads.store.ContentColumns;
import ads.store.VastAdContract;

/**
 * This class removes ad objects whose content items are no longer in a valid state, and ad video
 * items (with their files) that are no longer referenced by an ad slot.
 */
public class ExpiredContentCleaner {

    /**
     * Creates a new ExpiredContentCleaner with the given calling resolver.
     * @param resolver ContentResolver
     * @param authority for the local content provider
     */
    public ExpiredContentCleaner(ContentResolver resolver, String authority) {
        this.resolver = resolver;
        this.authority = authority;
    }


    /**
     * Removes ad objects of invalid content items and deletes unreferenced ad video files from the device.
     */
    public void cleanExpired() {
        // Ad object items
        Cursor expired = null;
        // Content items with ad support
        Cursor ads = null;

        try {
            // collect the ids of all ad objects, grouped by asset id
            expired = resolver.query(VastAdContract.VastAd.getContentUri(authority), VastAdContract.COLUMNS,
                    null, null, null);
            // A null or empty ad table skips the whole first pass, including the content query.
            if (expired != null && expired.getCount() > 0) {
                // Maps each asset id to the ids of its ad rows; for example, ads 5 and 6 on asset
                // 7 give the entry 7 with list [5, 6], so one content item decides all its ads at
                // once.
                androidx.collection.ArrayMap<Integer, ArrayList<Integer>> assetMap = new androidx.collection.ArrayMap<>();
                int idIdx = expired.getColumnIndex("_id");
                int assetIdx = expired.getColumnIndex("assetid");
                for(boolean valid = expired.moveToFirst(); valid; valid = expired.moveToNext()) {
                    int id = expired.getInt(idIdx);
                    int asset = expired.getInt(assetIdx);
                    ArrayList<Integer> entries = assetMap.get(asset);
                    // The list is put back each time: for an existing key it is the same list, and
                    // for a new key the put creates the entry.
                    if (entries == null) entries = new ArrayList<>();
                    entries.add(id);
                    assetMap.put(asset, entries);
                }

                // now check all content items with ad support
                ads = resolver.query(ContentColumns.ContentUris2.contentUri(authority), PROJECTION,
                        "adSupport>0", null, null);
                // Only content items with adSupport above zero are read, so an asset whose item is
                // missing or has no ad support stays in the map and all its ads are deleted.
                boolean valid = ads != null && ads.moveToFirst();
                int contentStateIdx;
                int contentIdIdx;
                int contentErrorIdx;
                if (valid) {
                    contentIdIdx = ads.getColumnIndex("_id");
                    contentStateIdx = ads.getColumnIndex("contentState");
                    contentErrorIdx = ads.getColumnIndex("errorType");
                }
                else {
                    // Placeholder indexes; the loop below does not run when valid is false.
                    contentIdIdx = contentStateIdx = contentErrorIdx = 0;
                }
                while(valid) {
                    int id = ads.getInt(contentIdIdx);
                    if (assetMap.containsKey(id)) {
                        // keep the ad objects of content items in state 0 without error type 11 or 14
                        int state = ads.getInt(contentStateIdx);
                        int errorType = ads.getInt(contentErrorIdx);
                        // Example: asset 7 with state 0 and errorType 0 leaves the map and its ads
                        // survive; the same asset with errorType 11, or with any nonzero state,
                        // stays in the map and its ads are deleted.
                        if (state == 0 && errorType != 11 && errorType != 14) {
                            assetMap.remove(Integer.valueOf(id));
                        }
                    }
                    valid = ads.moveToNext();
                }

                // if we have any items left, these need deleting
                if (assetMap.size() > 0) {
                    Iterator<ArrayList<Integer>> idLists = assetMap.values().iterator();
                    while(idLists.hasNext()) {
                        ArrayList<Integer> itemids = idLists.next();
                        for(int itemid : itemids) {
                            Uri item = ContentUris.withAppendedId(VastAdContract.VastAd.getContentUri(authority), itemid);
                            int ret = resolver.delete(item, null, null);
                            // Each id should match one row; any other count, such as 0 for a row
                            // already gone, is only logged.
                            if (ret != 1) {
                                Logger.warn("Deleted "+ret+" rows in ad expiry checks");
                            }
                        }
                    }
                }
            }
        }
        finally {
            // close it if necessary
            if( expired != null ) {
                if( !expired.isClosed() ) {
                    expired.close();
                }
            }
            // Cleared because the same variable is reused below for the ad video cursor.
            expired = null;

            if( ads != null ) {
                if( !ads.isClosed() ) {
                    ads.close();
                }
            }
        }

        // Ad video items
        // Collect the ids referenced by ad slots
        HashSet<Integer> validSlotIds = new HashSet<>();
        Cursor slots = null;
        try {
            // The mfid values of all ad slots are the ad video ids still in use; duplicates
            // collapse in the set.
            slots = resolver.query(AdSlotContract.AdSlot.getContentUri(authority),
                    new String[] { "mfid" }, null, null, null);
            for (boolean valid = slots != null && slots.moveToFirst(); valid; valid = slots.moveToNext()) {
                validSlotIds.add(slots.getInt(0));
            }

            expired = resolver.query(AdVideoContract.AdVideo.getContentUri(authority), AdVideoContract.COLUMNS,
                    null, null, null);
            boolean valid = expired != null && expired.moveToFirst();
            int idIdx;
            int fileIdx;
            if (valid) {
                idIdx = expired.getColumnIndex("_id");
                fileIdx = expired.getColumnIndex("filePath");
            } else {
                idIdx = fileIdx = 0;
            }
            while (valid) {
                int id = expired.getInt(idIdx);
                // An ad video that no slot refers to loses its file first and then its row; for
                // example, slots with mfid 3 and 4 keep videos 3 and 4, and video 5 is removed.
                if (!validSlotIds.contains(id)) {
                    String path = expired.getString(fileIdx);
                    deleteFilePath(path);
                    Uri deletedUri = ContentUris.withAppendedId(AdVideoContract.AdVideo.getContentUri(authority), id);
                    resolver.delete(deletedUri, null, null);
                }
                valid = expired.moveToNext();
            }
        } finally {
            if (expired != null && !expired.isClosed()) expired.close();
            if (slots != null && !slots.isClosed()) slots.close();
        }
    }
    
    public final void deleteFilePath(String file) {

        // Null or empty paths are ignored.
        if (TextUtils.isEmpty(file)) {
            return;
        }

        File f = new File(file);

        // have to delete recursively
        if (!f.canWrite()) {
            Logger.warn("File deletion failed for: "+file + " not writable");
        }
        if ("/".equalsIgnoreCase(file)) {
            Logger.warn("File deletion failed for: "+file + " cannot delete root");
        }
        // A directory is emptied first, because File.delete fails on a non-empty directory.
        if (f.isDirectory()) {
            deleteRecursively(f);
        }

        // Deletes the file itself, or the directory now emptied; a failure is only logged, never
        // thrown.
        if (!f.delete()) {
            Logger.warn("File deletion failed for: " + file);
        } else {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("File deletion succeeded for: " + file);
            }
        }
    }

    public final void deleteRecursively(File directoryToBeDeleted) {
        File[] allContents = directoryToBeDeleted.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, which ends
        // this branch.
        if (allContents == null) return;
        for (int i=0; i < allContents.length; i++) {
            String path = allContents[i].getPath();
            // Depth first: a subdirectory's contents are removed before the subdirectory itself,
            // so its delete can succeed.
            if (allContents[i].isDirectory()) {
                deleteRecursively(allContents[i]);
            }
            // A failed delete is logged and the loop moves on to the next entry.
            if (!allContents[i].delete()) {
                Logger.warn("File deletion failed for: "+path);
            }
            else {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("File deletion succeeded for: " + path);
                }
            }
        }
    }

    public ContentResolver resolver;
    /**
     * Used to build every content URI the cleaner queries or deletes through.
     */
    public String authority;
    /**
     * Columns read from ad-supported content items in the first pass of cleanExpired, each looked
     * up by name.
     */
    public static final String[] PROJECTION = new String[] {
            "_id",
            "contentState",
            "errorType",
    };
}
