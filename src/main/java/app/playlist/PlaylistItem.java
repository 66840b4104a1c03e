package app.playlist;

import android.database.Cursor;

import com.briridor.virtuososdk.Common;

import playlists.IPlaylistEntry;

import java.util.Date;

/**
 * One playlist item row. Fields are read once in the constructor and are not refreshed from the
 * cursor.
 */
public class PlaylistItem implements IPlaylistEntry {

    public int rowId;
    public Playlist playlist;
    public String assetId;
    public int position;
    public Long fileSize;
    public boolean pending;
    public Long lastPlayed;
    public Long date;
    public boolean deleted;
    public Common.PlaylistItemStatus status;
    public boolean allowRepeat;


    /**
     * Constructor
     * @param playlist the Playlist object this PlaylistItem refers to
     * @param cursor The data cursor, this should already be positioned on this record
     * @param columnIndexes the column indexes of the item data
     */
    public PlaylistItem(Playlist playlist, Cursor cursor, int[] columnIndexes) {
        this.playlist = playlist;
        // Column index 1 is never read. The indexes must follow PlaylistDatabase.itemColumnIndexes
        // order.
        this.rowId = cursor.getInt(columnIndexes[0]);
        this.assetId = cursor.getString(columnIndexes[2]);
        this.position = cursor.getInt(columnIndexes[3]);
        // getLong returns a primitive that is boxed here, so fileSize, lastPlayed and date are
        // never null.
        this.fileSize = cursor.getLong(columnIndexes[4]);
        this.pending = cursor.getInt(columnIndexes[5]) == 1;
        this.deleted = cursor.getInt(columnIndexes[6]) == 1;
        this.allowRepeat = cursor.getInt(columnIndexes[10]) == 1;
        this.lastPlayed = cursor.getLong(columnIndexes[8]);
        // Status is an ordinal into PlaylistItemStatus, and an out-of-range value throws.
        this.status = Common.PlaylistItemStatus.values()[cursor.getInt(columnIndexes[7])];
        this.date = cursor.getLong(columnIndexes[9]);
    }

    @Override
    public String getAssetId() {
        return assetId;
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    @Override
    public boolean isAllowRepeat() {
        return allowRepeat;
    }

    @Override
    public int getId() {
        return rowId;
    }

    @Override
    public Common.PlaylistItemStatus getStatus() {
        return status;
    }

    @Override
    public void setPending(boolean b) {
        pending = b;
    }

    @Override
    public void setStatus(Common.PlaylistItemStatus s) {
        status = s;
    }

    @Override
    public Date getDate() {
        // A value of 0 or below means no date and gives null, which isEligibleForDownload relies
        // on.
        return date > 0 ? new Date(date) : null;
    }

    @Override
    public boolean isDownloaded() {
        // "complete" holds the time the download completed; a deleted item's files are gone.
        return fileSize > 0 && !deleted;
    }

    @Override
    public boolean isPlayable() {
        // The item's asset was downloaded completely at some point.
        return fileSize > 0;
    }

    @Override
    public String getTitle() {
        // The item rows keep no title of their own: the asset id names the item.
        return assetId;
    }

    public String getStatusName() {
        return status.name();
    }
}
