/*
 * Builds a playlist in memory from two database cursors, one on the playlist row and one on its
 * item rows, and picks which item to download next. findNextAsset walks the items in list order
 * and passes each candidate to isAssetQualified, which can write item states to the service cache.
 * When no item qualifies, the pending count goes up both in this object and in the stored playlist
 * row. isEligibleForDownload applies a separate gate based on the playlist status, the auto
 * download and repeat flags and the played history. Equality and hashing use only playlistId.
 */
package app.playlist;

import android.util.Log;
import android.content.ContentValues;
import android.database.Cursor;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.autodownload.IPlaylistItem;
import com.briridor.virtuososdk.utility.CommonUtil;

import download.service.DownloadAsset;
import playlists.IPlaylist;
import playlists.IPlaylistEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Playlist implements IPlaylist {

    public String playlistId;
    /**
     * loadItems adds only PlaylistItem objects, and findNextAsset casts every entry back to
     * PlaylistItem.
     */
    public ArrayList<IPlaylistEntry> items;
    /**
     * Key of the stored playlist row; incrementPendingCount uses it to write the updated count
     * back.
     */
    public int rowId;
    public boolean autoDownloadEnabled;
    public boolean playedHistoryRequired;
    public boolean repeatable;
    public int pendingCount;
    public Common.PlaylistStatus status;

    /**
     * Constructor for a Playlist
     * @param id the id of the playlist
     * @param items the cursor on the playlist item data
     * @param data the cursor on the playlist data
     */
    public Playlist(String id, Cursor items, Cursor data) {
        this.playlistId = id;
        this.items = new ArrayList<>();
        // With an empty playlist cursor the fields keep their defaults: rowId 0, all flags false,
        // pendingCount 0 and status null, so isEligibleForDownload then returns false.
        if (data.getCount() != 0) {
            // The cursor moves only when it is before the first row, so a cursor already on a row
            // is read where it stands.
            if (data.isBeforeFirst())
                data.moveToFirst();
            // Columns are read by position: 0 row id, 2 played history flag, 3 auto download flag,
            // 4 repeatable flag, 5 pending count and 6 status ordinal; position 1 is not read
            // here.
            int[] columnIndexes = PlaylistDatabase.playlistColumnIndexes(data);
            rowId = data.getInt(columnIndexes[0]);
            autoDownloadEnabled = data.getInt(columnIndexes[3]) == 1;
            playedHistoryRequired = data.getInt(columnIndexes[2]) == 1;
            repeatable = data.getInt(columnIndexes[4]) == 1;
            pendingCount = data.getInt(columnIndexes[5]);
            // Status is stored as an enum ordinal: a stored 2 gives the third PlaylistStatus
            // constant, and a value outside the enum range throws ArrayIndexOutOfBoundsException.
            status = Common.PlaylistStatus.values()[data.getInt(columnIndexes[6])];
        }
        loadItems(items);
    }

    @Override
    public List<IPlaylistItem> getItems() {
        // Returns a read-only view of the same list, so items that loadItems adds later show
        // through it.
        return Collections.unmodifiableList(items);
    }

    /**
     * Appends to the existing list and never clears it, so loading the same cursor twice
     * duplicates every item.
     */
    public void loadItems(Cursor cursor) {
        if (cursor != null && cursor.getCount() != 0) {
            int[] columnIndexes = PlaylistDatabase.itemColumnIndexes(cursor);
            // moveToFirst returns false on an empty cursor; despite its name, isEmpty is true
            // while the cursor sits on a row.
            boolean isEmpty = cursor.moveToFirst();
            while(isEmpty) {
                // Each PlaylistItem reads the row under the cursor, so it must be built before
                // moveToNext advances.
                PlaylistItem item = new PlaylistItem(this, cursor, columnIndexes);
                items.add(item);
                isEmpty = cursor.moveToNext();
            }
        }
    }

    @Override
    public List<IPlaylistEntry> getPlaylistEntries() {
        // Returns the live list rather than a copy, so a caller's changes alter this playlist.
        return items;
    }

    /**
     *
     * @param item The PlaylistItem
     * @return true or false to indicate whether the item is qualified for download
     */
    public boolean isAssetQualified(PlaylistItem item) {
        // This has side effects. A true result first passes the item with NEXT_ITEM to
        // CommonUtil.getServiceHelper().getCache().setItemState, and a matching existing asset with
        // zero retry count passes it with CREATED.
        if(Logger.isLoggable(Log.INFO))
            Logger.info("Playlist checking if asset: " + item.assetId + " is qualified");

        // The pending check comes first, so a pending item never reaches the asset store lookup or
        // the cache.
        if(item.pending) {
            if(Logger.isLoggable(Log.INFO))
                Logger.info("Asset is pending. Skipping asset: " + item.assetId);
            return false;
        }
        // A deleted item with a positive file size was downloaded and then removed, so it is not
        // fetched again.
        if(item.deleted && item.fileSize > 0) {
            if(Logger.isLoggable(Log.INFO))
                Logger.info("Asset downloaded, deleted. Playlist does not allow repeated download. Skipping asset: " + item.assetId);
            return false;
        }
        switch(item.status) {
            case UNINITIALIZED:
            case CREATE_FAILED:
            case CREATE_IN_PROCESS: {
                // Check if item already exists on the device.
                List<IIdentifier> existingAssets = CommonUtil.getServiceHelper().getAssetStore().getByAssetId(item.assetId);
                // An asset already on the device rejects the item whatever its status. Only the
                // first match is examined, and a retry count of zero also promotes the item to
                // CREATED.
                if (existingAssets != null && existingAssets.size() > 0 ) {
                    DownloadAsset asset = (DownloadAsset) existingAssets.get(0);
                    if (asset.getRetryCount() == 0) {
                        CommonUtil.getServiceHelper().getCache().setItemState(item, Common.PlaylistItemStatus.CREATED);
                    }
                    if (Logger.isLoggable(Log.INFO))
                        Logger.info("Asset exists on device. Skipping. Skipping asset: " + item.assetId);
                    return false;
                }
                // With no asset on the device, only UNINITIALIZED falls through to qualification;
                // the two create states are rejected here.
                if (item.status == Common.PlaylistItemStatus.CREATE_FAILED || item.status == Common.PlaylistItemStatus.CREATE_IN_PROCESS){
                    if(Logger.isLoggable(Log.INFO))
                        Logger.info("Asset not qualified. PlaylistItem.item State: " + item.getStatusName());
                    return false;
                }
                break;
            }
            case CREATED:
            case NEXT_ITEM:
            case NOT_FOUND:
            case AUTODOWNLOAD_CANCELLED:
            case USER_DELETED: {
                // Skip items that are not found, already processing or created, deleted by the user,
                // or whose auto download was cancelled.
                if(Logger.isLoggable(Log.INFO)) {
                    // The inner switch only chooses the log message; all five states return false
                    // whether or not logging is on.
                    switch (item.status) {
                        case NOT_FOUND:
                            Logger.info("Asset is not found. Skipping asset: " + item.assetId);
                            break;
                        case USER_DELETED:
                            Logger.info("Asset was delete by user. Skipping asset: " + item.assetId);
                            break;
                        case NEXT_ITEM:
                            Logger.info("Asset is next item processing. Skipping asset: " + item.assetId);
                            break;
                        case CREATED:
                            Logger.info("Asset already created. Skipping asset: " + item.assetId);
                            break;
                        case AUTODOWNLOAD_CANCELLED:
                            Logger.info("Asset cancelled. Invalid state! Skipping asset: " + item.assetId);
                            break;
                    }
                }

                return false;
            }
            // Any status not listed above goes straight to qualification.
            default: break;
        }
        // Every true result carries this cache write, marking the chosen item NEXT_ITEM.
        CommonUtil.getServiceHelper().getCache().setItemState(item, Common.PlaylistItemStatus.NEXT_ITEM);
        return true;
    }

    public void incrementPendingCount() {
        // Memory is updated before the write. For example, a count of 2 becomes 3, and
        // {"pendingCount": 3} is written to the row keyed by rowId.
        pendingCount = pendingCount + 1;
        ContentValues values = new ContentValues();
        values.put("pendingCount", pendingCount);
        CommonUtil.getServiceHelper().getCache().updatePlaylist(rowId, values);
    }

    /**
     * lastAssetId has equals called on it for every examined item, so it must not be null when
     * items exist. For items A, B, C with last B: a repeating playlist checks A first, then C. A
     * non-repeating one checks only C, and checks nothing if B is absent.
     */
    public IPlaylistEntry findNextAsset(String lastAssetId) {
        if(Logger.isLoggable(Log.INFO))
            Logger.info("Looking for next asset following asset id:  " + lastAssetId);
        PlaylistItem nextItem = null;
        boolean foundLast = false;

        // Get next item to download
        for (IPlaylistEntry asset : items) {
            PlaylistItem item = (PlaylistItem) asset;
            // The loop stops at the first qualified item, so only the items examined up to that
            // point can get cache writes from isAssetQualified.
            if (isRepeating()) {
                // download any qualified item on repeating playlists
                // except for the last one
                if (!lastAssetId.equals(item.getAssetId())
                        && isAssetQualified(item)) {
                    nextItem = item;
                    break;
                }
            } else {
                // only download items after the last one
                if (foundLast) {
                    if (isAssetQualified(item)) {
                        nextItem = item;
                        break;
                    }
                } else {
                    if (lastAssetId.equals(item.getAssetId())) {
                        foundLast = true;
                    }
                }
            }
        }
        if (nextItem != null) {
            if (Logger.isLoggable(Log.INFO))
                Logger.info("Selected asset for playlist: " + lastAssetId);
        } else {
            if (Logger.isLoggable(Log.INFO))
                Logger.info("No assets remaining on playlist: " + playlistId);
            // Finding nothing is recorded by raising the stored pending count.
            incrementPendingCount();
        }
        return nextItem;
    }

    @Override
    public boolean equals(Object o) {
        // Matches hashCode, since both rest only on playlistId.
        if (o instanceof Playlist)
            return ((Playlist) o).playlistId.equals(playlistId);
        else
            return false;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public boolean isEligibleForDownload(IPlaylistEntry entry) {
        boolean found = false;
        // Any status other than ACTIVE, including null from an empty playlist cursor, makes the
        // entry ineligible.
        if (status != Common.PlaylistStatus.ACTIVE) {
            if(Logger.isLoggable(Log.INFO))
                Logger.info( "Playlist not eligible for new download. In failed state.  Asset ID: " + entry.getAssetId());
        } else {
            // Entries that have a date, or that have neither auto download nor allow repeat, take
            // the else branch and are eligible at once. The others are eligible only if played
            // history is required and the first stored asset has an expiry time above zero. If
            // played history is not required, found stays false.
            if((autoDownloadEnabled || entry.isAllowRepeat()) && entry.getDate() == null) {
                if(playedHistoryRequired) {
                    List<IIdentifier> existingAssets = CommonUtil.getServiceHelper().getAssetStore().getByAssetId(entry.getAssetId());
                    if (existingAssets != null && existingAssets.size() > 0 ) {
                        DownloadAsset asset = (DownloadAsset) existingAssets.get(0);
                        if(asset.getExpiryTime() > 0) {
                            // This means that we've started viewing the item, so we can consider it eligible now.
                            if(Logger.isLoggable(Log.INFO))
                                Logger.info( "Playlist eligible for new download based upon asset history play time.  Asset ID: " + entry.getAssetId());
                            found = true;
                        }
                    }
                }
                if(!found) {
                    if(Logger.isLoggable(Log.INFO))
                        Logger.info( "Playlist not eligible for new download, Asset never played.  Asset ID: " + entry.getAssetId());
                }
            }
            else{
                found = true;
            }
        }
        return found;
    }

    public boolean isRepeating() {
        // findNextAsset reads this to choose between the repeating and the sequential search.
        return repeatable;
    }

    @Override
    public int hashCode() {
        return playlistId.hashCode();
    }
}
