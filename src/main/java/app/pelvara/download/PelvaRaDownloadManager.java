/*
 * Keeps PelvaRa items downloading. A request posted through newItem runs on a dedicated
 * HandlerThread, which queries the content provider for rows flagged pelvara but not yet ready and
 * submits each one to the Downloader with this object as the callback. Engine events come back to
 * onDownloadEvent: a completion counts the file's downloads, and event 3 marks the row ready and
 * records download duration statistics. Context, provider authority, asset store and stats store
 * all come from the service helper at construction, and scans requested through newItem run one at
 * a time on the handler thread.
 */
package app.pelvara.download;

import android.util.Log;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.download.VirtuosoEngineStatus;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoPelvaRaFile;
import com.briridor.virtuososdk.utility.CommonUtil;

import future.ResultFuture;
import engine.Downloader;
import engine.EngineCallback;
import engine.FastPlayManager;
import ads.store.ContentColumns;
import app.injection.DatabaseHolder;
import app.injection.SdkSettings;
import app.download3.DownloadStore;
import fs.AssetStore;

import java.util.List;

/**
 * Class is used to keep PelvaRa items downloading.
 */

public class PelvaRaDownloadManager implements FastPlayManager, EngineCallback {

    public final String providerAuthority;
    public final Context context;
    public final ContentResolver contentResolver;
    public final AssetStore downloadQueue;
    public final PelvaRaMessageHandler messageHandler;
    public final HandlerThread handlerThread;
    public Downloader downloadEngine;
    public DownloadStore statsRecorder;

    public PelvaRaDownloadManager(Downloader downloadEngine) {
        this.downloadEngine = downloadEngine;
        // Every collaborator except the engine comes from the shared service helper; the client id
        // is used as the content provider authority for every URI built here.
        SdkSettings settings = CommonUtil.getServiceHelper();
        context = settings.getContext();
        providerAuthority = settings.getClientId();
        contentResolver = context.getContentResolver();
        downloadQueue = settings.getStorageMonitor();
        statsRecorder = settings.getConfig();
        handlerThread = new HandlerThread("PelvaRaManagerMessages");
        try {
            handlerThread.start();
        } catch( IllegalStateException ise ){
            Logger.i("Failed to start message handler thread on downloader."+
                    " Nothing will download");
        }
        // getLooper waits for the started thread's looper, so every message posted to
        // messageHandler runs on that thread, one at a time.
        messageHandler = new PelvaRaMessageHandler(handlerThread.getLooper());
    }

    @Override
    public void onDownloadEvent(Downloader downloadEngine, int event_type,
                                Parcelable payload) {
        switch (event_type) {
            case 0: {
                // Only status 5 is processed; its extras are expected to carry the file under
                // virtuoso_file.
                VirtuosoEngineStatus completeStatus = (VirtuosoEngineStatus) ((Bundle) payload).getParcelable("download_update_data");
                if (completeStatus.getStatus() != 5) {
                    //nothing to process
                    break;
                }
                Bundle bundle = completeStatus.getExtras();
                VirtuosoPelvaRaFile file = bundle.getParcelable("virtuoso_file");
                // The count is read with getDownloadTime, incremented and stored with
                // setLastUpdate; for example, 2 becomes 3. Once the count reaches
                // MAX_PELVARA_DOWNLOADS, setDeleted(false) is called.
                if (file != null) {
                    // count this completed download
                    long downloadCount = file.getDownloadTime();
                    downloadCount++;
                    file.setLastUpdate(downloadCount);

                    if (downloadCount >= PelvaRaLimits.MAX_PELVARA_DOWNLOADS)
                    {
                        file.setDeleted(false);
                    }
                }
                break;
            }
            case 1: {
                break;
            }
            case 2:
            case 37: {
                Parcelable update = ((Bundle) payload).getParcelable("download_update_data");
                if (update != null) {
                    // the cast only checks the payload type
                    VirtuosoPelvaRaFile file = (VirtuosoPelvaRaFile) update;
                }
                break;
            }
            case 3: {
                VirtuosoPelvaRaFile file = (VirtuosoPelvaRaFile) ((Bundle) payload).getParcelable("download_update_data");
                // The payload must be a non-null VirtuosoPelvaRaFile, because markPelvaRaReady
                // uses it without checking.
                markPelvaRaReady(file);
                break;
            }
            // Events 1, 4 and 6 to 16 are ignored, and any other value, including 5, is logged as
            // unhandled.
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
            default: {
                Logger.e("unhandled download callback type " + event_type);
                break;

            }
        }
    }

    @Override
    public void newItem() {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d("PelvaRaDownload newItem");
        }
        // The message carries no future, so the scan reports nothing back; the call returns as
        // soon as the message is queued.
        Message msg = messageHandler.obtainMessage(PelvaRaMessageHandler.MESSAGE_NEW_ITEM);
        PelvaRaMessage message = new PelvaRaMessage();
        message.manager = this;
        message.callback = null;
        msg.obj = message;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void newItem(ResultFuture<Boolean> future) {
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d("PelvaRaDownload newItem");
        }
        // Same as newItem() except that the future is completed with true when the scan ends,
        // unless it was cancelled first.
        Message msg = messageHandler.obtainMessage(PelvaRaMessageHandler.MESSAGE_NEW_ITEM);
        PelvaRaMessage message = new PelvaRaMessage();
        message.manager = this;
        message.callback = future;
        msg.obj = message;
        messageHandler.sendMessage(msg);
    }

    /**
     * Runs on the handler thread. It starts every PelvaRa file that is flagged pelvara but not
     * yet ready.
     */
    public final void handleNewItems(ResultFuture<Boolean> future) {
        // Cancellation is checked before each row, so a cancelled future stops the scan before the
        // next file. An uncancelled future gets true whenever the scan finishes or throws, even if
        // no row matched or no download started; a cancelled one is left untouched.
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d("Handle new item");
        }
        Cursor c = null;
        try {
            // The selection picks rows with pelvara = 1 and pelvaRaReady = 0, with the authority
            // from the service helper.
            c = contentResolver.query(ContentColumns.ContentUris2.contentUri(providerAuthority), null,
                    "pelvara =1 AND pelvaRaReady=0", null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    if (future != null) {
                        if (future.isCancelled()) {
                            break;
                        }
                    }
                    VirtuosoPelvaRaFile fpf = new VirtuosoPelvaRaFile(context, c);
                    if (Logger.isLoggable(Log.DEBUG)) {
                        Logger.d("Pending fast play cursor " + fpf.getIdentifierString());
                    }
                    boolean startedTransfer = startPelvaRaDownload(fpf);
                    // After a request is accepted, the queue is refreshed only if this file's id
                    // is among the queued assets; a started file that is not in the queue causes
                    // no refresh.
                    if (startedTransfer) {
                        boolean add_transfer = false;
                        // only refresh when this file is in the download queue
                        List<IIdentifier> downloads = downloadQueue.getAssetQueueSource().getQueuedAssets();
                        int id_to_check = fpf.getId();
                        for (IIdentifier f : downloads) {
                            if (f.getId() == id_to_check) {
                                add_transfer = true;
                                break;
                            }
                        }
                        if (add_transfer) {
                            downloadEngine.refreshQueue();
                        }
                    }
                } while (c.moveToNext());
            }
        } finally {
            // Runs on both normal and exceptional exit, so the cursor is closed and the future
            // completed before any exception reaches the message handler.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (future != null) {
                if (!future.isCancelled()) {
                    future.setResult(true);
                }
            }
        }
    }

    /**
     * The file is wrapped under download_file_data and this manager is passed as the callback, so
     * the engine's later events for it arrive in onDownloadEvent. Any exception is logged and
     * reported as false, the same as a refused request.
     */
    public final boolean startPelvaRaDownload(VirtuosoPelvaRaFile item) {
        boolean started = false;
        try {
            Bundle data = new Bundle();
            data.putParcelable("download_file_data", item);
            started = downloadEngine.requestDownload(data, this);
        } catch (Exception e) {
            Logger.w("Issue with pelvara download for asset " + e.getMessage());
        }
        return started;
    }

    /**
     * Mark the PelvaRa item as ready to be played.
     *
     * @param file the asset that has just completed
     * @return true if the file was successfully marked as ready
     */
    public boolean markPelvaRaReady(VirtuosoPelvaRaFile file) {
        // Marks the file stopped, stores the database's current time through setSize, and writes
        // the file's content values to its row. An exception from the update is logged only at
        // debug level and leaves rowsUpdated at 0, so false is returned.
        boolean result = false;
        file.setStopped(true);

        long creationTime = new DatabaseHolder().getDatabase().getCurrentTime();
        file.setSize(creationTime);

        ContentValues values = file.toContentValues();
        int rowsUpdated = 0;
        try {
            rowsUpdated = contentResolver.update(ContentUris.withAppendedId(ContentColumns.ContentUris2.contentUri(providerAuthority), file.getId()),
                    values, null, null);
        } catch (Exception f) {
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d("Exception is gracefully handled.  Logging for tracking purposes.", f);
            }
        }


        if (rowsUpdated > 0) {
            Cursor c = null;
            try {
                c = contentResolver.query(ContentUris.withAppendedId(ContentColumns.ContentUris2.contentUri(providerAuthority), file.getId()),
                        new String[]{"_id", "creationTime"},
                        null, null, null);
                // The id check skips the statistics if the cursor is not on this file's row.
                if (c != null && c.moveToFirst() &&
                        (c.getInt(0) == file.getId())) {
                    long creation_time = c.getLong(1);
                    // Example: a current time of 10000 and a creationTime of 4000 give 6000, which
                    // is passed with the mime type, the identifier and the download rate cast to
                    // long.
                    long download_duration = creationTime - creation_time;
                    statsRecorder.updateProgress(file.getMimeType(), file.getIdentifierString(), (long) file.getDownloadRate(), download_duration);
                }
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            // True depends only on the update touching a row; an empty or mismatched read-back
            // skips the statistics but still returns true.
            result = true;
        }

        return result;
    }

    /**
     * A non-static inner class, so each instance also keeps a reference to the manager that
     * created it; callback is null for the no-argument newItem.
     */
    public class PelvaRaMessage {
        public PelvaRaDownloadManager manager;
        public ResultFuture<Boolean> callback;
    }

    /**
     * Static handler bound to the manager's own looper; it recognises only MESSAGE_NEW_ITEM and
     * logs anything else.
     */
    public static class PelvaRaMessageHandler extends android.os.Handler {
        private static final int MESSAGE_NEW_ITEM = 1;

        public PelvaRaMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MESSAGE_NEW_ITEM: {
                    Object o = msg.obj;
                    if (o == null) {
                        Logger.e("PelvaRaDownloadManager message missing obj");
                    } else {
                        PelvaRaMessage message = (PelvaRaMessage) o;
                        PelvaRaDownloadManager mgr = message.manager;
                        ResultFuture<Boolean> callback = message.callback;
                        // Exceptions from the scan are caught and logged at debug level only, so
                        // the handler thread keeps processing later messages.
                        try {
                            mgr.handleNewItems(callback);
                        } catch (Exception e) {
                            if (Logger.isLoggable(Log.DEBUG)) {
                                Logger.d("Caught exception ", e);
                            }
                        }
                    }
                    break;
                }
                default:
                    Logger.e("Unrecognised message");
            }
        }
    }
}
