/*
 * Queues ad media downloads and records the download engine's results in the ad video content
 * provider. A refresh request sets the running flag and posts message 1 to FetchHandler on its own
 * HandlerThread. The handler runs refreshAdMediaCache, which hands pending rows one at a time to
 * the Downloader, then purges expired content and completes the optional future. The handler then
 * clears the flag. Engine events come back through onDownloadEvent, which writes the updated file
 * state back to its row through saveFile.
 */
package ads.vast;

import android.util.Log;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import app.ads.ExpiredContentCleaner;
import app.pelvara.download.PelvaRaLimits;
import app.injection.DatabaseHolder;

import ads.store.AdVideoContract;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.ads.vast.VirtuosoAdMediaFile;
import com.briridor.virtuososdk.download.VirtuosoEngineStatus;
import com.briridor.virtuososdk.utility.CommonUtil;

import engine.EngineCallback;
import engine.Downloader;

import java.util.concurrent.atomic.AtomicBoolean;

import future.ResultFuture;

public class AdMediaFetcher implements EngineCallback {

    public ContentResolver resolver;
    public Context context;
    public String authority;
    /**
     * Set only while a refresh is queued or running; requestRefresh and requestRefreshWithFuture
     * claim it with compareAndSet, and FetchHandler clears it when the refresh returns.
     */
    public AtomicBoolean running;
    public final HandlerThread thread;
    public final FetchHandler handler;
    /**
     * Engine that receives each media file; detach sets it to null.
     */
    public Downloader callback;

    public AdMediaFetcher(Downloader callback) {
        this.callback = callback;
        thread = new HandlerThread("AdFetchMessages");
        try {
            thread.start();
        } catch (IllegalStateException ex) {
            Logger.critical("Failed to start message handler thread on downloader. Nothing will download");
        }
        // All refresh and cleanup work runs on this looper, so refreshes are processed one at a
        // time and in the order they were posted.
        handler = new FetchHandler(thread.getLooper());
        context = CommonUtil.getAppContext();
        resolver = context.getContentResolver();
        authority = CommonUtil.getClientPackage(context);
        running = new AtomicBoolean(false);
    }

    @Override
    public void onDownloadEvent(Downloader receiver, int type, Parcelable content_data) {
        // Only types 0, 2, 3 and 37 change stored state; the listed no-op types are ignored
        // quietly, and any other type is logged as an error.
        switch (type) {
            case 0:
                Bundle bundle = (Bundle) content_data;
                VirtuosoEngineStatus status = bundle.getParcelable("download_update_data");
                // For status 5, the file's error count goes up by one. Once it reaches the limit,
                // the file stops being pending, so later refreshes no longer pick it up. For
                // example, a count of 2 becomes 3 and, with a limit of 3, pending is cleared.
                if (status.getStatus() == 5) {
                    VirtuosoAdMediaFile f = status.getExtras().getParcelable("virtuoso_file");
                    if (f != null) {
                        long errorCount = f.getErrorCount() + 1L;
                        f.setErrorCount(errorCount);
                        if (errorCount >= PelvaRaLimits.MAX_ERRORS.intValue()) {
                            f.setPending(false);
                        }
                        saveFile(f, false);
                    }
                }
                break;
            case 3:
                bundle = (Bundle) content_data;
                VirtuosoAdMediaFile f = bundle.getParcelable("download_update_data");
                Cursor c = null;
                try {
                    // fetch actual copy from content provider
                    Uri uri = ContentUris.withAppendedId(AdVideoContract.AdVideo.getContentUri(authority), f.getId());
                    c = resolver.query(uri, AdVideoContract.COLUMNS, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        // we have an updated copy.
                        VirtuosoAdMediaFile updated = new VirtuosoAdMediaFile(c);
                        saveFile(f, true);
                    }
                } catch (Exception ex) {
                    // Query or update failures here are swallowed so that one failed event does
                    // not break the engine's callback.
                    Logger.error("");
                } finally {
                    if (c != null && !c.isClosed())
                        c.close();
                }
                break;

            case 2:
            case 37:
                // Progress updates overwrite the stored row without marking it complete; a failed
                // write is only logged.
                f = ((Bundle) content_data).getParcelable("download_update_data");
                try {
                    saveFile(f, false);
                } catch (Exception ex) {
                    Logger.warn("Handled exception in saving ad progress update, "+ex.getMessage());
                }
                break;

            case 1:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                break;

            default:
                Logger.error("unhandled download callback type " + type);
        }
    }

    /**
     * Write the file to the content provider. Note we not merge, we overwrite the stored row.
     * @param f file
     * @param completed true if file download complete
     */
    public final void saveFile(VirtuosoAdMediaFile f, boolean completed) {
        // Completion clears pending and stamps the time from the database's clock before the
        // single overwrite below.
        if (completed) {
            f.setPending(false);
            f.setCompleteTime(new DatabaseHolder().getDatabase().getCurrentTime());
        }
        // The row is replaced with the file's update values as a whole, so fields left unset on f
        // overwrite what was stored.
        resolver.update(ContentUris.withAppendedId(AdVideoContract.AdVideo.getContentUri(authority), f.getId()), f.toUpdateValues(), null, null);
    }

    public void detach() {
        callback = null;
    }

    public final void refreshAdMediaCache(ResultFuture<Boolean> future) {
        Cursor c = null;
        boolean ok = true;
        try {
            // get next media from our content provider.
            while (ok && (future == null || !future.isCancelled())) {
                c = resolver.query(AdVideoContract.AdVideo.getNextContentUri(authority), AdVideoContract.COLUMNS, null, null, null);
                if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                    // keep going while the downloader accepts files.
                    ok = dispatchCursorFile(c);
                    if (!ok && Logger.isLoggable(Log.DEBUG))
                        Logger.debug("Fetch video content failed on cancellation or missing data. Cancelling loop.");
                } else {
                    if (Logger.isLoggable(Log.DEBUG))
                        Logger.debug("No ad media downloads outstanding");
                    ok = false;
                }
                // The cursor is closed and cleared on every pass so that the finally block only
                // closes one left open by an exception.
                if (c != null)
                    c.close();
                c = null;
            }
        } catch (Exception e) {
            // An exception ends the loop, but expired-content cleanup and the future's completion
            // below still run.
            Logger.warn("Completing refreshAdMediaCache with exception: " + e.getMessage());
        } finally {
            if (c != null)
                c.close();
        }
        // now clean up
        new ExpiredContentCleaner(resolver, authority).cleanExpired();
        // send future on completion
        if (future != null && !future.isCancelled()) {
            // The future reports true even when the loop ended on an exception; a cancelled future
            // is left unset.
            future.set(true);
        }
    }


    /**
     * Fill in the callback bundle and send to download engine
     *
     * @param c Cursor on target
     * @return true if the download engine accepted the file
     */
    public final boolean dispatchCursorFile(Cursor c) {
        // The file is built from the cursor's current row, so the caller must have positioned it
        // with moveToFirst.
        VirtuosoAdMediaFile f = new VirtuosoAdMediaFile(c);
        Bundle data = new Bundle();
        data.putParcelable("download_file_data", f);
        return callback.requestDownload(data, this);
    }


    public synchronized boolean requestRefresh() {
        // Only the first caller while idle gets to post a refresh; concurrent callers get false
        // and nothing is queued.
        boolean ok = running.compareAndSet(false, true);
        if (ok) {
            Message msg = handler.obtainMessage(1);
            AdMediaFetcher.FetchRequest req = new AdMediaFetcher.FetchRequest();
            req.fetcher = this;
            req.future = null;
            msg.obj = req;
            handler.sendMessage(msg);
        }
        return ok;
    }

    public synchronized boolean requestRefreshWithFuture(ResultFuture<Boolean> future) {
        boolean ok = running.compareAndSet(false, true);
        if (ok) {
            Message msg = handler.obtainMessage(1);
            AdMediaFetcher.FetchRequest req = new AdMediaFetcher.FetchRequest();
            req.fetcher = this;
            req.future = future;
            msg.obj = req;
            handler.sendMessage(msg);
        } else {
            // report success now
            future.set(true);
        }
        return ok;
    }

    /**
     * Handler to manage refreshes of Ad media content so we only have one request going at a time.
     */
    public static class FetchHandler extends Handler {

        public FetchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 runs a full refresh and then releases the running flag. Message 2 only
            // purges expired content and leaves the flag untouched.
            switch (msg.what) {
                // refresh ad media
                case 1:
                    if (msg.obj != null) {
                        AdMediaFetcher.FetchRequest req = (AdMediaFetcher.FetchRequest) msg.obj;
                        AdMediaFetcher df = req.fetcher;
                        try {
                            df.refreshAdMediaCache(req.future);
                        } catch (Exception ex) {
                            if (Logger.isLoggable(Log.DEBUG))
                                Logger.debug("Caught exception in refresh Ad media", ex);
                        }
                        // The flag is cleared even when the refresh threw, so a failure does not
                        // block later requests.
                        boolean ok = df.running.getAndSet(false);
                        if (!ok)
                            Logger.error("Stopping ad fetcher which is already marked not running");
                    } else
                        Logger.error("Fetcher message missing obj");
                    break;

                // clean up expired ad content only
                case 2:
                    if (msg.obj != null) {
                        AdMediaFetcher.FetchRequest req = (AdMediaFetcher.FetchRequest) msg.obj;
                        AdMediaFetcher df = req.fetcher;
                        try {
                            new ExpiredContentCleaner(df.resolver, df.authority).cleanExpired();
                        } catch (Exception ex) {
                            if (Logger.isLoggable(Log.DEBUG))
                                Logger.debug("Caught exception in ad cleanup check", ex);
                        }
                    } else
                        Logger.error("Fetcher message missing obj");
                    break;

                default:
                    Logger.error("Unrecognised message");
            }
        }
    }

    /**
     * Carries the fetcher and the optional future from the posting thread to the handler thread in
     * Message.obj.
     */
    public class FetchRequest {
        public AdMediaFetcher fetcher;
        public ResultFuture<Boolean> future;
    }
}
