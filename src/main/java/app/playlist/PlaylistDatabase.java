/*
 * Stores playlists and their items through a content resolver scoped to one owner id, and drives
 * automatic download of the next asset in each playlist. processPendingPlaylists loads pending
 * items; for each playable one, findPlaylistsForItem and buildEntry find the next asset per
 * playlist, processNextAssets fetches its params from the background processing manager's playlist
 * asset provider, and createNextDownloads creates each asset, blocking on a latch until the
 * creation observer fires. updateQueueStatuses retries items whose creation failed in active
 * playlists, and refreshItemStates resolves rows left mid-creation. The engine must be set through
 * setEngine before any path that looks up or creates assets.
 */
package app.playlist;

import android.util.Log;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.autodownload.PlaylistWorker;
import com.briridor.virtuososdk.client.AssetNoLongerAvailableException;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IBackgroundProcessingManager;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.client.ISegmentedAssetFromParserObserver;
import com.briridor.virtuososdk.client.autodownload.IPlaylistAssetProvider;
import com.briridor.virtuososdk.client.autodownload.IPlaylistItem;
import com.briridor.virtuososdk.client.builders.AssetParams;
import com.briridor.virtuososdk.download.VirtuosoEngineStatus;
import com.briridor.virtuososdk.internal.impl.AddAssetProcessor;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.utility.CommonUtil;

import download.service.DownloadAsset;
import download.service.Monitor;

import fs.AssetStore;
import fs.SyncEventListener;

import cache.Cache;
import playlists.IPlaylist;
import playlists.IPlaylistEntry;

import ads.store.PlaylistContract;
import ads.store.PlaylistItemContract;

import parsing.ParamsWithObservers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Works over two tables, playlists and playlist items, both addressed by URIs built from ownerId,
 * and keeps the in-memory Playlist and PlaylistItem objects in step when it writes a state.
 */
public class PlaylistDatabase implements Cache {
    /**
     * Handed to AddAssetProcessor.createProcessor together with the engine each time an asset is
     * created.
     */
    public final SyncEventListener processor;
    /**
     * Not set by the constructor and stays null until setEngine runs; findAsset and the failure
     * path of createAssetForPlaylist dereference it.
     */
    public AssetStore engine;
    /**
     * Playlist-item table URI for this owner, used by most item queries and bulk updates.
     */
    public final Uri uri;
    public final Context context;
    public final ContentResolver resolver;
    /**
     * Its elapsed value is stored as pendingDate when a completed asset is marked deleted.
     */
    public final Monitor clock;
    public final String ownerId;

    /**
     * Wall-clock millis of the last engine status event with status 1; -1 until the first such
     * event arrives.
     */
    public long lastStatusTime = -1;

    /**
     * Groups one next-asset id with every playlist that wants it; items is kept parallel to
     * playlists, so items[i] is that asset's item inside playlists[i], or null when findItem finds
     * no match.
     */
    public static class PlaylistEntry {
        public String assetId;
        public ArrayList<Playlist> playlists;
        public ArrayList<PlaylistItem> items;
        /**
         * Filled in by processNextAssets from the asset provider; stays null until then, and
         * createNextDownloads skips entries whose params are still null.
         */
        public AssetParams assetParams;

        public PlaylistEntry(String assetId, Playlist playlist) {
            this.assetId = assetId;
            this.playlists = new ArrayList<>();
            this.items = new ArrayList<>();
            playlists.add(playlist);
            items.add(findItem(playlist));
        }

        /**
         * Linear scan that returns the first entry of the playlist with this entry's asset id, or
         * null; the cast assumes every entry in playlist.items is a PlaylistItem.
         */
        public PlaylistItem findItem(Playlist playlist) {
            PlaylistItem item = null;

            for (IPlaylistEntry i : playlist.items) {
                IPlaylistItem pi = i;
                if (pi.getAssetId().equals(assetId)) {
                    item = (PlaylistItem) pi;
                    break;
                }
            }

            return item;
        }

        /**
         * Merges playlists from another entry for the same asset; duplicates are skipped by
         * equals, and one item is appended per added playlist so the two lists stay aligned.
         */
        public void addPlaylists(ArrayList<Playlist> playlists) {
            for (Playlist p : playlists) {
                if (!this.playlists.contains(p)) {
                    this.playlists.add(p);
                    this.items.add(findItem(p));
                }
            }
        }
    }

    /**
     * Outcome of one asset creation; createNextDownloads marks items CREATED only when
     * assetCreated is true and neither hasError nor timedOut is set.
     */
    public static class CreateResult {
        public boolean hasError;
        public boolean assetCreated;
        public boolean timedOut;
    }

    /**
     * Outcome of processNextAssets; assets stays null, not empty, when no entry needed creating,
     * so callers check for null before size.
     */
    public static class NextAssetResult {
        public boolean unavailable = false;
        public boolean assetsPending = false;
        public boolean halted = false;
        public ArrayList<PlaylistEntry> assets;

        public static ArrayList getAssets(NextAssetResult r) {
            return r.assets;
        }

        public List<PlaylistEntry> getDownloads() {
            return assets;
        }
    }

    /**
     * Bridges the asynchronous creation callback to the thread waiting in createAssetForPlaylist:
     * it records the result, forwards it to the caller's own parser observer, and only then
     * releases the latch.
     */
    public static class AssetCreateObserver implements ISegmentedAssetFromParserObserver {
        public CountDownLatch latch;
        public boolean completed;
        public int errorCode;
        public ISegmentedAsset asset;
        public ISegmentedAssetFromParserObserver delegate;

        public AssetCreateObserver(CountDownLatch latch, ISegmentedAssetFromParserObserver delegate) {
            this.latch = latch;
            this.asset = null;
            this.delegate = delegate;
        }

        public static ISegmentedAsset getAsset(AssetCreateObserver observer) {
            return observer.asset;
        }

        /**
         * The fields are written before countDown, and the latch orders these writes before the
         * waiter's return from await, so the waiting thread reads the values set here.
         */
        @Override
        public void complete(ISegmentedAsset asset, int errorCode, boolean completed) {
            this.asset = asset;
            this.errorCode = errorCode;
            this.completed = completed;
            if (this.delegate != null) {
                this.delegate.complete(asset, errorCode, completed);
            }
            this.latch.countDown();
        }
    }

    /**
     * Only stores collaborators and derives the item URI; the engine has to be supplied later
     * through setEngine.
     */
    public PlaylistDatabase(Context context, String userId, SyncEventListener processor, Monitor clock) {
        this.context = context;
        this.ownerId= userId;
        this.resolver = context.getContentResolver();
        this.uri = PlaylistItemContract.PlaylistItemUris.playlistItemUri(ownerId);
        this.processor = processor;
        this.clock = clock;
    }

    /**
     * Resolves column positions once per cursor in fixed slots; a column missing from the cursor
     * yields -1 in its slot.
     */
    public static int[] playlistColumnIndexes(Cursor c) {
        int[] index = new int[7];

        index[0] = c.getColumnIndex("_id");
        index[1] = c.getColumnIndex("name");
        index[2] = c.getColumnIndex("assetHistory");
        index[3] = c.getColumnIndex("playbackRequired");
        index[4] = c.getColumnIndex("searchFromBeginning");
        index[5] = c.getColumnIndex("pendingCount");
        index[6] = c.getColumnIndex("status");

        return index;
    }

    /**
     * Slots are positional, not in assignment order: 7 itemState, 8 pendingDate, 9 playbackDate,
     * 10 expired. The array is passed to the PlaylistItem constructor, which relies on these slot
     * numbers.
     */
    public static int[] itemColumnIndexes(Cursor c) {
        int[] index = new int[11];

        index[0] = c.getColumnIndex("_id");
        index[1] = c.getColumnIndex("queueName");
        index[2] = c.getColumnIndex("assetId");
        index[3] = c.getColumnIndex("assetIndex");
        index[4] = c.getColumnIndex("complete");
        index[5] = c.getColumnIndex("pending");
        index[6] = c.getColumnIndex("deleted");
        index[10] = c.getColumnIndex("expired");
        index[7] = c.getColumnIndex("itemState");
        index[8] = c.getColumnIndex("pendingDate");
        index[9] = c.getColumnIndex("playbackDate");

        return index;
    }

    /**
     * Updates every row matching the playlist id and asset id; the in-memory flag changes only
     * when at least one row was written, and the return reports the same condition.
     */
    public final boolean setItemPending(Playlist p, IPlaylistEntry item, boolean pending) {
        ContentValues v = new ContentValues();
        v.put("pending", pending ? 1:0);

        int count = resolver.update(
                uri,
                v,
                "queueName=? AND assetId=?",
                new String[] {p.getPlaylistId(), item.getAssetId()});

        if (count > 0) {
            item.setPending(pending);
        }

        return (count > 0);
    }

    /**
     * Returns an open cursor that the caller owns and must close; getPlaylist and queryPlaylists
     * close it right after building a Playlist.
     */
    public final Cursor queryItemsByQueue(String queueName) {

        return resolver.query(
                uri,
                PlaylistItemContract.columns,
                "queueName=?",
                new String[] {queueName},
                null);
    }

    /**
     * Selects playlists whose stored status ordinal is 2, the same ordinal form that
     * setPlaylistStatus writes.
     */
    public List<IPlaylist> getActivePlaylists() {
        return queryPlaylists("status=2", null);
    }


    /**
     * Returns null when the query fails or no playlist row has this name. Both cursors are closed
     * in the finally block right after construction, so the Playlist must read everything it needs
     * from them in its constructor.
     */
    public IPlaylist getPlaylist(String playlistName) {
        Playlist p = null;
        Cursor item_c = null;
        Cursor playlist_c = null;

        try {
            playlist_c = resolver.query(
                    PlaylistContract.PlaylistUris.playlistUri(ownerId),
                    PlaylistContract.columns,
                    "name=?",
                    new String[] {playlistName},
                    null);

            if (playlist_c != null && playlist_c.getCount() > 0) {
                item_c = queryItemsByQueue(playlistName);
                p = new Playlist(playlistName, item_c, playlist_c);
            }
        }
        finally {
            if (item_c != null && !item_c.isClosed()) {
                item_c.close();
            }

            if (playlist_c != null && !playlist_c.isClosed()) {
                playlist_c.close();
            }
        }

        return p;
    }

    /*
     * Implements the next asset loop.
     *
     * For each pending playlist item that is playable, requests the next assets of the
     * playlists that contain it and clears the pending flag once they were created.
     */
    @Override
    public synchronized void processPendingPlaylists() {
        // When pending rows exist, failed items of active playlists are retried before the item
        // walk starts.
        if (hasPendingItems()) {
            updateQueueStatuses(false);
        }

        // Each item comes with its own freshly loaded Playlist, so items of the same playlist do
        // not share a Playlist object.
        List<PlaylistItem> items = getAllItems();
        if (items.size() > 0) {
            // for each item that is pending ask for the next asset.
            for (PlaylistItem item : items) {
                // Items that are not playable are skipped and keep their pending flag.
                if(item.isPlayable()) {
                    // True also when the asset belongs to no playlist, so such items get their
                    // pending flag cleared as well.
                    boolean assetCreated = ensureNextAssets(item);
                    if (assetCreated) {
                        // Scans the same snapshot again; for example an asset A held in playlists
                        // P1 and P2 has two item rows, and both are cleared here.
                        for (PlaylistItem i : items) {
                            // Clear the pending flag on every item in any playlist that has this asset.
                            if (i.getAssetId().equals(item.getAssetId())) {
                                // assetCreated is true at this point, so the value passed is false
                                // and the pending flag is cleared.
                                setItemPending(i.playlist, i, !assetCreated);
                            }
                        }
                    }
                    // retry any failed items.
                    updateQueueStatuses(false);
                }
            }
        }
    }

    /**
     * Updates items that were in the middle of asset creation with a created or failed state,
     * depending on whether the asset exists.
     */
    @Override
    public void refreshItemStates() {
        Cursor c = null;
        try {
            c = resolver.query(
                    uri,
                    PlaylistItemContract.columns,
                    PlaylistItemContract.Selections.inProcess,
                    null,
                    null);

            // Each in-process row is resolved on its own and updated by its _id: CREATED when the
            // engine holds an asset with that id, otherwise CREATE_FAILED.
            if (c != null && c.getCount() > 0) {
                int assetIdCol = c.getColumnIndex("assetId");
                int itemIdCol = c.getColumnIndex("_id");
                // Safe because the count check above guarantees at least one row.
                c.moveToFirst();
                do {
                    ContentValues cv = new ContentValues();
                    String assetId = c.getString(assetIdCol);
                    int itemId = c.getInt(itemIdCol);
                    // Requires the engine to be set; an asset is counted as present if the engine
                    // returns any identifier for the id.
                    DownloadAsset asset = findAsset(assetId);
                    boolean hasAsset = (asset != null);
                    int status = Common.PlaylistItemStatus.CREATE_FAILED.ordinal();
                    if(hasAsset) {
                        status = Common.PlaylistItemStatus.CREATED.ordinal();
                    }
                    cv.put("itemState",status);
                    Uri toUpdate = ContentUris.withAppendedId(uri, itemId);
                    resolver.update(toUpdate, cv, null, null);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Retries the next asset for failed items of the active playlists. Only playlist items with status of
     * Common.PlaylistItemStatus.CREATE_FAILED that are not playable are selected.
     * @param restart - not used
     */
    @Override
    public void updateQueueStatuses(boolean restart) {
        List<IPlaylist> playlists = getActivePlaylists();
        if(playlists.size()==0) {
            //no work to do
            return;
        }
        // Each playlist is handled on its own, and its stored status ends up as the last status
        // written while walking its entries.
        for (IPlaylist queue: playlists) {
            boolean failed = false;
            for(IPlaylistEntry item: queue.getPlaylistEntries()) {
                // Only entries whose creation failed and that are not playable are retried; all
                // other entries are left untouched.
                if(item.getStatus() == Common.PlaylistItemStatus.CREATE_FAILED && !item.isPlayable()) {
                    boolean validItem = false;
                    // Bounds the retries to the number of entries in the playlist: with 3 entries,
                    // count runs 2, 1, 0, giving at most three attempts. Only an unavailable
                    // result repeats the loop; every other outcome leaves it.
                    int count = queue.getPlaylistEntries().size();
                    while(!validItem && --count >= 0) {
                        Playlist p = (Playlist)queue;
                        // Passing true bypasses the eligibility check in buildEntry; a null entry
                        // means the playlist has no asset after this one, so the loop ends and the
                        // playlist is marked as having no assets remaining.
                        PlaylistEntry entry = buildEntry(p, item, true);
                        if(entry==null) {
                            break;
                        }
                        // The request holds exactly one entry, keyed by its asset id, matching the
                        // map shape processNextAssets expects.
                        Map<String, PlaylistEntry> requestList = new HashMap<>();
                        requestList.put(entry.assetId, entry);
                        NextAssetResult result = processNextAssets(requestList);
                        if (result.unavailable) {
                            continue;
                        }
                        if (result.assetsPending) {
                            validItem = true;
                            break;
                        }
                        // Returns from the whole method, so the remaining entries and playlists
                        // are not processed in this call.
                        if (result.halted) {
                            return;
                        }
                        if (NextAssetResult.getAssets(result) != null && (NextAssetResult.getAssets(result).size() != 0)) {
                            // Passing restart as true stops createAssetForPlaylist from calling
                            // back into this method when a creation fails, which limits the
                            // recursion to one level.
                            createNextDownloads(result.getDownloads(), true);
                            setPlaylistStatus(p, Common.PlaylistStatus.ACTIVE);
                            validItem = true;
                            break;
                        }
                        // Reached when no new download was requested, for example because the next
                        // asset is already in the engine; validItem stays false.
                        break;
                    }
                    if(!validItem) {
                        // no next asset found, hence mark the playlist as having no assets remaining
                        setPlaylistStatus((Playlist) queue, Common.PlaylistStatus.NO_ASSETS_REMAINING);
                    }
                    // Records that a qualifying entry was seen whether or not its retry succeeded,
                    // so the check below marks only playlists that had none.
                    failed = true;
                }
            }
            if(!failed) {
                // no failed items, mark the playlist as having no assets remaining
                setPlaylistStatus((Playlist)queue, Common.PlaylistStatus.NO_ASSETS_REMAINING);
            }
        }
    }

    /**
     * Sets the worker startup flag to true; onEngineStatus passes false for the same flag.
     */
    @Override
    public void scheduleWorker() {
        PlaylistWorker.updateStartupFlag(this.context,true);
    }

    @Override
    public void markItemsComplete(String assetId, long startTime) {
        if(Logger.isLoggable(Log.INFO)) {
            Logger.info("updating download complete for playlist items with assetId: " + assetId);
        }

        Cursor c = null;
        try {
            c = resolver.query(
                    uri,
                    PlaylistItemContract.columns,
                    "assetId=?",
                    new String[]{assetId},
                    null);

            if(c!=null && c.getCount()>0) {
                if(Logger.isLoggable(Log.INFO)) {
                    Logger.info("Marking " + c.getCount() + " playlist items as download complete for assetId: " + assetId);
                }
                // The for-loop form stops right away when moveToFirst reports no rows, and
                // otherwise advances until moveToNext returns false.
                for(boolean b = c.moveToFirst(); b; b=c.moveToNext()) {
                    long id = c.getLong(c.getColumnIndex("_id"));
                    // Maps the stored ordinal straight back to the enum, so the stored value must
                    // lie within the enum's range or the lookup throws.
                    Common.PlaylistItemStatus state = Common.PlaylistItemStatus.values()[c.getInt(c.getColumnIndex("itemState"))];
                    String queueName = c.getString(c.getColumnIndex("queueName"));
                    ContentValues values = new ContentValues();
                    values.put("complete", startTime);
                    if(state!= Common.PlaylistItemStatus.CREATED) {
                        if(Logger.isLoggable(Log.INFO)) {
                            Logger.info("Found PlaylistItem not marked created. Marking as Created now. AssetId: " + assetId + " state: " + state.name());
                        }
                        values.put("itemState", Common.PlaylistItemStatus.CREATED.ordinal());
                    }
                    Uri itemUri = ContentUris.withAppendedId(uri, id);
                    resolver.update(itemUri, values, null, null);
                }
            }
        } finally {
            if(c!=null && !c.isClosed()) c.close();
        }
    }

    /**
     * Stores the playback date on all playlist items of an asset.
     * @param assetId - id of asset being played back
     * @param clock - the playback date to store
     */
    @Override
    public boolean setPlaybackDate(String assetId, long clock) {
        // Writes the date to every item row of the asset and reports true when at least one row
        // changed.
        ContentValues cv = new ContentValues();
        cv.put("playbackDate", clock);
        return (resolver.update(uri, cv, "assetId=?", new String[] {assetId})>0);
    }

    @Override
    public void markAssetDeleted(String assetId, boolean isComplete, long deleteDateInSeconds, boolean expired) {
        if(assetId == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        // A completed asset becomes pending again, stamped with the monitor's elapsed time, and is
        // flagged as deleted together with the given expired flag.
        if(isComplete) {
            // update the columns to reflect delete.
            cv.put("pending", true);
            cv.put("pendingDate", clock.getElapsed());
            // a supplied date is stored as the playback date in milliseconds
            if (deleteDateInSeconds > 0) {
                // Converts seconds to milliseconds, for example 90 seconds becomes 90000.
                long expiryDateInMilliseconds = deleteDateInSeconds * 1000;
                cv.put("playbackDate", expiryDateInMilliseconds);
            }
            cv.put("deleted",1);
            cv.put("expired", expired);
        } else {
            // reset the item state and the complete and deleted columns.
            cv.put("itemState", Common.PlaylistItemStatus.UNINITIALIZED.ordinal());
            cv.put("complete", 0);
            cv.put("deleted", 0);
        }

        resolver.update(
            PlaylistItemContract.PlaylistItemUris.playlistItemUri(ownerId),
            cv,
            PlaylistItemContract.Selections.createdForAsset,
            new String[]{assetId});
    }


    @Override
    public boolean setItemState(IPlaylistEntry item, Common.PlaylistItemStatus state) {
        Uri itemUri = ContentUris.withAppendedId(PlaylistItemContract.PlaylistItemUris.playlistItemUri(ownerId), item.getId());
        ContentValues cv = new ContentValues();
        cv.put("itemState", state.ordinal());
        int result = context.getContentResolver().update(itemUri, cv, null, null);
        if(result>0) {
            item.setStatus(state);
        }
        return result==1;
    }

    @Override
    public void setEngine(AssetStore engine) {
        this.engine = engine;
    }

    @Override
    public boolean clearAll() {
        // Item rows are deleted before playlist rows; the returned value reflects only the
        // playlist delete, true when at least one playlist row was removed.
        int deleted = resolver.delete(
                PlaylistItemContract.PlaylistItemUris.playlistItemUri(ownerId),
                null,
                null);

        if(Logger.isLoggable(Log.DEBUG)) {
            Logger.debug("Clearing all playlists. Deleted " + deleted + " items");
        }

        deleted = resolver.delete(
                PlaylistContract.PlaylistUris.playlistUri(ownerId),
                null,
                null);

        if(Logger.isLoggable(Log.DEBUG)) {
            Logger.debug("Clearing all playlists. Deleted " + deleted + " playlists");
        }

        return (deleted > 0);
    }

    /****************************************************************************
     * Data operations
     ****************************************************************************/

    public final List<PlaylistItem> getAllItems() {
        // Each row triggers getPlaylist, which runs two more queries, so N pending items cost
        // about 2N extra queries. The Playlist is null when no playlist row carries the item's
        // queue name.
        Cursor c = null;
        ArrayList<PlaylistItem> items = new ArrayList<>();

        try {
            c = resolver.query(
                    uri,
                    PlaylistItemContract.columns,
                    PlaylistItemContract.Selections.pendingNotCancelled,
                    null,
                    null);

            if (c != null) {
                int[] indexes = itemColumnIndexes(c);
                for (boolean bc = c.moveToFirst(); bc; bc = c.moveToNext()) {
                    //get the playlist...
                    Playlist p = (Playlist)getPlaylist(c.getString(c.getColumnIndex("queueName")));
                    items.add(new PlaylistItem(p, c, indexes));
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return items;
    }

    /**
     * The predicate is raw selection text bound to args. The Playlist is built while pc sits on
     * the current row, and a separate item cursor is opened and closed for each playlist.
     */
    public final List<IPlaylist> queryPlaylists(String predicate, String[] args) {
        ArrayList<IPlaylist> playlists = new ArrayList<>();
        Cursor pc = null;
        try {
            pc = resolver.query(
                    PlaylistContract.PlaylistUris.playlistUri(ownerId),
                    PlaylistContract.columns,
                    predicate,
                    args,
                    null);

            if (pc != null && pc.getCount() > 0) {
                Cursor ic = null;

                for (boolean bc = pc.moveToFirst(); bc; bc = pc.moveToNext()) {
                    try {
                        String name = pc.getString(pc.getColumnIndex("name"));
                        ic = queryItemsByQueue(name);
                        playlists.add(new Playlist(name, ic, pc));
                    } finally {
                        // Closing in the inner finally releases each item cursor before the next
                        // iteration reassigns ic.
                        if (ic != null && !ic.isClosed()) {
                            ic.close();
                            ic = null;
                        }
                    }
                }
            }
        } finally {
            if (pc != null && !pc.isClosed()) {
                pc.close();
            }
        }

        return playlists;
    }

    /**
     * Groups next-asset requests by asset id across every playlist containing the item's asset.
     * For example, if P1 and P2 both hold A and both list B after A, the result is {B: entry with
     * playlists [P1, P2]}. Returns null, not an empty map, when no entry is eligible, and
     * ensureNextAssets relies on that.
     */
    public final Map<String, PlaylistEntry> findPlaylistsForItem(IPlaylistEntry item) {
        Map<String, PlaylistEntry> requestList = null;
        // The subquery on assetQueue selects the names of playlists that hold a row for this asset
        // id.
        List<IPlaylist> playlists = queryPlaylists("name IN(SELECT queueName FROM assetQueue WHERE assetId=?)", new String[] {item.getAssetId()});

        for (IPlaylist q : playlists) {
            PlaylistEntry entry = buildEntry((Playlist)q, item, false);
            if (entry != null) {
                if (requestList == null) {
                    requestList = new HashMap<>();
                }
                PlaylistEntry w = requestList.get(entry.assetId);
                if (w == null) {
                    requestList.put(entry.assetId, entry);
                }
                else {
                    w.addPlaylists(entry.playlists);
                }
            }

        }

        return requestList;
    }

    /**
     * Takes the first identifier the engine returns for the id and casts it; null when the engine
     * returns null or an empty list.
     */
    public final DownloadAsset findAsset(String assetId) {
        List<IIdentifier> assets = engine.getByAssetId(assetId);

        return assets != null && assets.size() > 0 ? (DownloadAsset) assets.get(0): null;
    }

    /**
     * Creates the asset synchronously from the caller's point of view: the observer releases the
     * latch when creation completes, and await blocks the calling thread until then. On success
     * each playlist's provider callback is invoked; on failure items and playlists are marked
     * failed.
     */
    public final CreateResult createAssetForPlaylist(PlaylistEntry entry, boolean restart) {
        CreateResult cr = new CreateResult();
        IEngVSegmentedFile result = null;
        final CountDownLatch latch = new CountDownLatch(1);
        // The params' own parser observer becomes the delegate, so the caller still receives the
        // completion callback after this observer records it.
        AssetCreateObserver observer = new AssetCreateObserver(latch, entry.assetParams.parserObserver);

        try {
            result = AddAssetProcessor.createProcessor(ParamsWithObservers.attach(
                            entry.assetParams,
                            observer,
                            entry.assetParams.permissionObserver),
                    engine, this.processor).createAsset();
            latch.await();
        } catch (Exception e) {
            if(Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("Exception in createAssetDownload: This exception is handled and reported for the sake of tracking.",e);
            }
            // Releases the latch on an exception so nothing is left waiting on it; the observer's
            // fields keep their defaults, which leads to the failure branch below.
            latch.countDown();
        }

        // Success needs both a zero error code and a delivered asset; after an exception the asset
        // is still null, so a zero default error code alone does not count as success.
        if (observer.errorCode == 0 && AssetCreateObserver.getAsset(observer) != null) {
            ISegmentedAsset asset = AssetCreateObserver.getAsset(observer);
            // all good now process the didProcessAssetForPlaylist callback for each playlist

            // get the playlist asset provider in case it is available
            IBackgroundProcessingManager manager = CommonUtil.getBackgroundProcessingManager(context);
            if (manager != null) {
                IPlaylistAssetProvider provider = manager.getPlaylistAssetProvider();
                if (provider != null) {
                    // go through all of the playlists and send the asset to the provider
                    for (Playlist playlist : entry.playlists) {
                        // Each playlist is notified in its own try block, so an exception from one
                        // callback is logged and the rest are still notified.
                        try {
                            provider.didProcessAssetForPlaylist(asset, playlist.getPlaylistId());
                        } catch (Exception e) {
                            Logger.error("Error occurred in didProcessAssetForPlaylist on asset id: " + asset.getAssetId() + " and playlist: " +  playlist.getPlaylistId() + " Exception: " +  e.getMessage());
                        }
                    }
                } else {
                    Logger.error("Playlist asset provider unavailable when trying to call didProcessAssetForPlaylist on asset id: " + asset.getAssetId());
                }
            } else {
                Logger.error("Background processing manager unavailable when trying to call didProcessAssetForPlaylist on asset id: " + asset.getAssetId());
            }
            // Set even when the manager or provider was missing; those cases are only logged.
            cr.assetCreated = true;
        }
        else {
            // Marks every item and playlist of the entry failed and removes any partially created
            // asset from the engine.
            setItemsStatus(entry, Common.PlaylistItemStatus.CREATE_FAILED);
            setPlaylistsStatus(entry, Common.PlaylistStatus.ASSET_CREATE_FAILED);
            if (result != null) {
                engine.removeAsset(result);
            }
            // With restart false this retries failed items at once; that call passes true down
            // again, so it cannot loop back here.
            if(!restart)  updateQueueStatuses(restart);
            cr.assetCreated = false;
        }

        return cr;
    }

    /**
     * Returns an entry for the asset after the item's asset in this playlist, holding only this
     * playlist; null when the eligibility check fails or there is no next asset. shouldExclude set
     * to true skips the eligibility check.
     */
    public final PlaylistEntry buildEntry(Playlist playlist, IPlaylistEntry item, boolean shouldExclude) {
        PlaylistEntry entry = null;
        if(shouldExclude || playlist.isEligibleForDownload(item)) {
            IPlaylistItem next = playlist.findNextAsset(item.getAssetId());
            if (next != null) {
                entry = new PlaylistEntry(next.getAssetId(), playlist);
            }
        }
        return entry;
    }

    /**
     * A null or empty request, or a missing manager or provider, yields a result with every flag
     * false and assets null. Otherwise each entry is handled on its own, so one failure does not
     * stop the others, and HashMap iteration gives no set order.
     */
    public final NextAssetResult processNextAssets(Map<String, PlaylistEntry> requestList) {
        NextAssetResult result = new NextAssetResult();
        if (requestList == null || requestList.size() == 0) {
           // no assets so nothing to do
        } else {
            IBackgroundProcessingManager manager = CommonUtil.getBackgroundProcessingManager(context);
            if (manager == null) {
                if(Logger.isLoggable(Log.WARN)) {
                    Logger.warn("Could not process next playlist downloads, background processing manager unavailable");
                }
                return result;
            }

            IPlaylistAssetProvider provider = manager.getPlaylistAssetProvider();
            if (provider == null) {
                if(Logger.isLoggable(Log.WARN)) {
                    Logger.warn("Could not process next playlist downloads, playlist provider unavailable");
                }
                return result;
            }

            for (String title : requestList.keySet()) {
                PlaylistEntry e = requestList.get(title);
                IAsset asset = findAsset(e.assetId);
                // Assets already in the engine are not requested again and do not appear in
                // assets.
                if (asset != null) {
                    if(Logger.isLoggable(Log.INFO)) {
                        Logger.info("Next asset in playlist already downloaded AssetId: " + e.assetId);
                    }

                    // mark the items complete when the asset already reports a completion time
                    if (asset.getDownloadTime() > 0) {
                        markItemsComplete(e.assetId, asset.getDownloadTime());
                    }
                    continue;
                }

                try {
                    AssetParams params = provider.getAssetParamsForAssetId(e.assetId);
                    e.assetParams = params;
                    if (result.assets == null) {
                        result.assets = new ArrayList<>();
                    }
                    result.assets.add(e);
                } catch (AssetNoLongerAvailableException anlae) {
                    if(Logger.isLoggable(Log.INFO)) {
                        Logger.info("Request for next asset: " + e.assetId + " exception.  Error: " + anlae.getMessage());
                    }
                    setItemsStatus(e, Common.PlaylistItemStatus.NOT_FOUND);
                    result.unavailable = true;
                } catch (Exception exception) {
                    Logger.error("Exception prevents processing next asset in playlist: " + e.assetId + " Exception details: " + exception.getMessage());
                    setItemsStatus(e, Common.PlaylistItemStatus.CREATE_FAILED);
                    result.unavailable = true;
                }
            }
        }

        return result;
    }

    /**
     * Entries are created one after another, each blocking inside createAssetForPlaylist until its
     * creation completes.
     */
    public final void createNextDownloads(List<PlaylistEntry> requestList, boolean restart) {
        for (PlaylistEntry entry : requestList) {
            if (entry.assetParams == null) {
                if(Logger.isLoggable(Log.INFO)) {
                    Logger.info("NextDownload with null asset params for asset id: " + entry.assetId);
                }
            } else {
                // update the playlist item states to demonstrate asset creation
                setItemsStatus(entry, Common.PlaylistItemStatus.CREATE_IN_PROCESS);

                if(Logger.isLoggable(Log.INFO)) {
                    Logger.info("Creating autodownload next assetId:" + entry.assetId);
                }

                // create the asset
                CreateResult cr = createAssetForPlaylist(entry, restart);
                if (cr.assetCreated) {
                    if (cr.timedOut) {
                        if(Logger.isLoggable(Log.INFO)) {
                            Logger.info("Autodownload asset create timeout on next assetId: " + entry.assetId);
                        }
                    } else if (!cr.hasError) {
                        // update the playlist item state
                        setItemsStatus(entry, Common.PlaylistItemStatus.CREATED);
                        if(Logger.isLoggable(Log.INFO)) {
                            Logger.info("Autodownload created and added to queue for next AssetId: " + entry.assetId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the in-memory status before the write and does not roll it back when the write
     * fails; the return reports whether a row changed.
     */
    public final boolean setPlaylistStatus(Playlist p, Common.PlaylistStatus status) {
        p.status = status;

        ContentValues v = new ContentValues();
        v.put("status", status.ordinal());
        return updatePlaylist(p.rowId, v);
    }

    /**
     * Makes up to three attempts, repeating only when processNextAssets reports an unavailable
     * asset. For example, unavailable on attempt 1 and assets returned on attempt 2 means
     * downloads are created and the result is true; three unavailable results give false. A result
     * with no flag and no assets also gives false.
     */
    public boolean ensureNextAssets(PlaylistItem item) {
        boolean retry = true;
        boolean newAssets = false;
        int count = 0;

        // retry up to three times while a next asset is unavailable
        while (retry && count++ < 3) {
            retry = false;

            Map<String, PlaylistEntry> requestList = findPlaylistsForItem(item);
            if (requestList == null) {
                if(Logger.isLoggable(Log.INFO)) {
                    Logger.info("Asset is not in any playlists: " + item.assetId);
                }
                // Treated as done so that processPendingPlaylists clears the item's pending flag.
                newAssets = true;
            } else {
                NextAssetResult result = processNextAssets(requestList);
                if (result.unavailable) {
                    retry = true;
                } else if (result.assetsPending) {
                    newAssets = true;
                } else if (NextAssetResult.getAssets(result) != null && (NextAssetResult.getAssets(result).size() != 0)) {
                    // restart false lets a failed creation retry failed items through
                    // updateQueueStatuses; newAssets is set whether or not the creation itself
                    // succeeded.
                    createNextDownloads(result.getDownloads(), false);
                    newAssets = true;
                }
            }
        }
        return newAssets;
    }

    @Override
    public boolean updatePlaylist(int rowId, ContentValues v) {
        Uri itemUri = ContentUris.withAppendedId(PlaylistContract.PlaylistUris.playlistUri(ownerId), rowId);
        return context.getContentResolver().update(itemUri, v, null, null) > 0;
    }

    /**
     * Updates every item even after one fails, so the states are applied as widely as possible;
     * returns true only when every update changed exactly one row, and true for an empty list.
     */
    public final boolean setItemsStatus(PlaylistEntry entry, Common.PlaylistItemStatus status) {
        boolean down = true;
        for (PlaylistItem item : entry.items) {
            if(!setItemState(item, status)) {
                down = false;
            }
        }
        return down;
    }

    /**
     * Same policy as setItemsStatus: every playlist is attempted and the result is true only when
     * all writes succeeded.
     */
    public final boolean setPlaylistsStatus(PlaylistEntry entry, Common.PlaylistStatus status) {
        boolean down = true;

        for (Playlist playlist :entry.playlists) {
            if(!setPlaylistStatus(playlist, status)) {
                down = false;
            }
        }
        return down;
    }

    /**
     * Uses the same selection as getAllItems but reads only the row count.
     */
    public final boolean hasPendingItems() {
        Cursor c = null;
        try {
            c = resolver.query(
                        uri,
                        PlaylistItemContract.columns,
                        PlaylistItemContract.Selections.pendingNotCancelled,
                        null,
                        null);

            return (c != null && c.getCount() > 0);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    @Override
    public void onEngineStatus(VirtuosoEngineStatus status) {
        if(status.getStatus() == 1) {
            long now = System.currentTimeMillis();
            if(lastStatusTime != -1) {
                long duration = now - lastStatusTime;
                if(duration > 30000) {
                    // more than 30 seconds since the last status update, restart the worker
                    PlaylistWorker.updateStartupFlag(this.context, false);
                }
            }
            lastStatusTime = now;
        }
    }

    /**
     * Linear scan of the enum by ordinal; an ordinal that matches no value returns the fixed text
     * "Unrecognised" instead of throwing.
     */
    public String statusName(int ordinal) {
        for( Common.PlaylistStatus status : Common.PlaylistStatus.values()) {
            if(status.ordinal() == ordinal) {
                return status.name();
            }
        }
        return "Unrecognised";
    }
}
