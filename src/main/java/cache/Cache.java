package cache;

import android.content.ContentValues;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.autodownload.IPlaylistManager;
import com.briridor.virtuososdk.download.VirtuosoEngineStatus;

import playlists.IPlaylistEntry;

import fs.AssetStore;

/**
 * The SDK's auto-download playlists (the playlist tables of the content provider), implemented by
 * PlaylistDatabase: pending playlists are processed into downloads, item states follow the
 * queue, playback and deletion, and the playlist worker is scheduled to do the work later.
 */
public interface Cache extends IPlaylistManager {

    /** Downloads the next assets of every playlist that has pending items. */
    void processPendingPlaylists();

    /** Brings the item states in line with the assets of the asset store. */
    void refreshItemStates();

    /** Updates the items from the download queue; restart re-queues items held back. */
    void updateQueueStatuses(boolean restart);

    /** Has the playlist worker run the pending work. */
    void scheduleWorker();

    /** Marks the items of the asset complete from the given start time. */
    void markItemsComplete(String assetId, long startTime);

    /** Records that the asset was played at the given time. */
    boolean setPlaybackDate(String assetId, long clock);

    /** Records the deletion of the asset, complete or not, at the given time (in seconds). */
    void markAssetDeleted(String assetId, boolean isComplete, long deleteDateInSeconds, boolean expired);

    boolean setItemState(IPlaylistEntry item, Common.PlaylistItemStatus state);

    /** The asset store that the playlists download into. */
    void setEngine(AssetStore engine);

    boolean clearAll();

    boolean updatePlaylist(int rowId, ContentValues v);

    /** Hears the download engine's status. */
    void onEngineStatus(VirtuosoEngineStatus status);
}
