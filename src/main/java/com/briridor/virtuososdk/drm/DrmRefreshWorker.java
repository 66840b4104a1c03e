/*
 * Schedules and runs WorkManager jobs that revisit fragments with fileType 7 and call hasLocalCopy
 * on their parent segmented files. rescheduleDrmRefresh and enqueueManualRefresh choose a path by
 * process type: the remote or main process builds the request directly, while any other process
 * forwards it as a content provider update. Scheduled work is tagged "drmrefresh" and delayed
 * until the earliest due time from getNextRefreshTime. Manual work carries the asset uuid as input
 * data and the tag "manual refresh asset". doWork branches on these tags, and
 * getFilesNeedingRefresh applies its own per-error-type windows to pick the files.
 */
package com.briridor.virtuososdk.drm;

import android.util.Log;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.briridor.common.utility.Logger;
import com.briridor.common.utility.SdkConfig;
import com.briridor.virtuososdk.interfaces.toolkit.IdentifierFactory;
import com.briridor.virtuososdk.internal.impl.EmptyImplementation;
import com.briridor.virtuososdk.internal.impl.SettingsAdapter;
import com.briridor.virtuososdk.internal.impl.workmanager.VirtuosoBaseWorker;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.utility.CommonUtil;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import fs.DownloadMonitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import download.service.Monitor;

import ads.store.ContentColumns;
import ads.store.FragmentColumns;
import ads.store.WorkManagerUris;

import app.injection.DatabaseHolder;

import androidx.work.multiprocess.RemoteWorkManager;

/**
 * The worker responsible for refreshing DRM licenses, automatically or on request
 */
public class DrmRefreshWorker extends VirtuosoBaseWorker
{
    public DrmRefreshWorker(
            Context context,
            WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns the earliest due moment, in the unit of modifyTime, over all fileType 7 fragments,
     * or Long.MAX_VALUE when there are none or the query gives no cursor. Each row is due at
     * modifyTime plus a window chosen by errorType, and in QA mode every window is 600 seconds.
     * Example outside QA mode: errorType 5 with modifyTime 1000 gives 1000 + 7200 = 8200.
     */
    public static long getNextRefreshTime() {
        ContentResolver cr = CommonUtil.getContext().getContentResolver();

        long next = Long.MAX_VALUE;
        String [] cols = new String [] {
                "errorType",
                "modifyTime"
        };
        Cursor c = null;
        // find the earliest time a drm fragment needs to be checked for refresh
        try {
            DownloadMonitor config = CommonUtil.getServiceHelper().getDownloadMonitor();
            String pkg = CommonUtil.getServiceHelper().getClientId();
            c = cr.query(FragmentColumns.fragmentUri(pkg), cols, "fileType=7", null, null);
            if (c != null) {
                for (boolean f=c.moveToFirst(); f; f=c.moveToNext()) {
                    int errType = c.getInt(0);
                    long modTime =  c.getLong(1);
                    long retryTime;
                    // Outside QA mode the windows are two hours for type 5, two days for type 10,
                    // four hours for type 14 and one hour otherwise. Type 10 is measured from
                    // modifyTime here, whereas getFilesNeedingRefresh measures it from
                    // completeTime.
                    switch (errType) {
                        case 5:
                            retryTime = config.isQaDrmRefresh() ? 10 * 60 : 2 * 3600;
                            break;
                        case 10:
                            retryTime = config.isQaDrmRefresh() ? 10 * 60 : 2 * 24 * 3600;
                            break;
                        case 14:
                            retryTime = config.isQaDrmRefresh() ? 10 * 60 : 4 * 3600;
                            break;
                        default:
                            retryTime = config.isQaDrmRefresh() ? 10 * 60 : 3600;
                            break;
                    }
                    retryTime += modTime;
                    if (next > retryTime) {
                        next = retryTime;
                    }
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return next;
    }

    /**
     * Enqueues a one time work to immediately attempt license renewal for the asset with
     * the specified uuid.
     */
    public static void enqueueManualRefresh(Context cxt, String uuid) {

        // The remote and main processes build the WorkManager request themselves. Any other
        // process type hands the uuid to the content provider behind getDrmUri as an update, and
        // any exception from that update is only logged at debug level.
        switch (SdkConfig.ProcessUtils.getProcessType(cxt)) {
            case REMOTE_PROCESS:
                DrmRefreshWorker.enqueueManualRefreshWork(uuid, true);
                break;
            case MAIN_PROCESS:
                DrmRefreshWorker.enqueueManualRefreshWork(uuid, false);
                break;
            default:
                ContentResolver cr = cxt.getContentResolver();
                ContentValues vals = new ContentValues();
                vals.put("uuid", uuid);
                try {
                    cr.update(WorkManagerUris.getDrmUri(cxt), vals, null, null);
                }
                catch (Exception e) {
                    if (Logger.isLoggable(Log.DEBUG))
                        Logger.debug("Exception is gracefully handled.  Logging for tracking purposes.", e);
                }
                break;
        }
    }

    /**
     * Queues a one-time request that needs only a network connection and has no delay. The input
     * key and the tag must match the strings doWork reads, or the run falls into the scheduled
     * branch. Nothing is cancelled first, so repeated calls for one uuid each queue a request.
     * Returns silently when no context is available.
     */
    public static void enqueueManualRefreshWork(String uuid, boolean remote) {

        Context cxt = CommonUtil.getContext();
        if(cxt == null)
            return;

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        Data inputData = new Data.Builder()
                .putString("manual refresh asset uuid",  uuid)
                .build();
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(DrmRefreshWorker.class)
                .setConstraints(constraints)
                .setInputData(inputData)
                .addTag("manual refresh asset")
                .build();

        if (remote) {
            RemoteWorkManager.getInstance(cxt).enqueue(work);
        }
        else {
            WorkManager.getInstance(cxt).enqueue(work);
        }
    }

    /**
     * Cancels any pending drm refresh tasks and reschedules the work with new parameters if necessary.
     */
    public static void rescheduleDrmRefresh(Context cxt) {

        // Uses the same routing as enqueueManualRefresh, but the provider update carries empty
        // values. Only IllegalArgumentException is caught, so other exceptions reach the caller.
        switch (SdkConfig.ProcessUtils.getProcessType(cxt)) {
            case REMOTE_PROCESS:
                DrmRefreshWorker.scheduleDrmRefresh(true /* remote */);
                break;
            case MAIN_PROCESS:
                DrmRefreshWorker.scheduleDrmRefresh(false /* remote */);
                break;
            default:
                ContentResolver cr = cxt.getContentResolver();
                try {
                    cr.update(WorkManagerUris.getDrmUri(cxt), new ContentValues(), null, null);
                } catch (IllegalArgumentException e) {
                    Logger.warn("Drm Refresh reschedule failed to locate content provider", e);
                }
                break;
        }
    }

    public static void scheduleDrmRefresh(boolean remote) {

        Context cxt = CommonUtil.getContext();
        if(cxt == null)
            return;

        DownloadMonitor downloadMonitor = CommonUtil.getServiceHelper().getDownloadMonitor();
        // Returning here skips the cancel step, so drmrefresh work that is already queued stays in
        // place.
        if (! downloadMonitor.isBackgroundAllowed()) {
            if (Logger.isLoggable(Log.DEBUG))
                Logger.debug("Automatic license renewal disabled.");
            return;
        }
        // find out which fragments need to be refreshed when
        long refreshTime = DrmRefreshWorker.getNextRefreshTime();
        // When no fragments are due, existing drmrefresh work is left untouched. Otherwise the
        // delay is refreshTime minus the database's current time, in seconds, and an overdue time
        // becomes 60. Example: refreshTime 8200 with now 5000 gives 3200, while now 9000 gives
        // -800 and so 60.
        if (refreshTime != Long.MAX_VALUE) {
            DatabaseHolder dbHolder = new DatabaseHolder();
            long now = dbHolder.getDatabase().getCurrentTime();
            long delay = refreshTime - now;
            if (delay <= 0) {
                delay = 60; // give it a minute to cycle.
            }
            if (Logger.isLoggable(Log.DEBUG))
                Logger.debug("Rescheduling drm refresh task with delay " + delay);
            // Scheduled runs also wait until the battery is not low, while manual requests only
            // need a connection.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .build();

            OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(DrmRefreshWorker.class)
                    .setInitialDelay(delay, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .addTag("drmrefresh")
                    .build();

            // Cancelling by tag before enqueueing makes each call replace previously queued
            // drmrefresh work rather than add to it.
            if (remote) {
                RemoteWorkManager manager = RemoteWorkManager.getInstance(cxt);
                manager.cancelAllWorkByTag("drmrefresh");
                manager.enqueue(work);
            }
            else {
                WorkManager manager = WorkManager.getInstance(cxt);
                manager.cancelAllWorkByTag("drmrefresh");
                manager.enqueue(work);
            }
        }
		else {
            if (Logger.isLoggable(Log.DEBUG))
                Logger.debug("Not rescheduling drm refresh because there are no assets with drm to refresh");
        }
    }

    /**
     * The clock runs between onResume and onPause, and onPause sits in finally so it also happens
     * on the early return and on exceptions. An exception from any single file stops the loop and
     * yields failure. Otherwise the result is success, even when no file is found.
     */
    @Override
    public ListenableWorker.Result doWork() {

        ListenableWorker.Result result = null;
        Monitor timer = clock;
        try {

            final Context cxt = this.getApplicationContext();
            timer.onResume();

            // Manual requests are recognised by tag. An unknown uuid leaves file null and still
            // yields success.
            if (this.getTags().contains("manual refresh asset")) {
                // a manually triggered drm refresh
                Data input = this.getInputData();
                String uuid = input.getString("manual refresh asset uuid");
                IEngVSegmentedFile file = this.getSegmentedFileByUuid(uuid);
                if(file != null) {
                    file.hasLocalCopy(cxt);
                }
                result = ListenableWorker.Result.success();
            }
            else {
                // The background check applies only to work tagged drmrefresh, so work that lacks
                // that tag proceeds regardless.
                if(this.getTags().contains("drmrefresh") && ! downloadStore.isBackgroundAllowed() ) {
                    if(Logger.isLoggable(Log.DEBUG))
                        Logger.debug("Automatic license renewal disabled.");
                    return ListenableWorker.Result.success();
                }

                result = ListenableWorker.Result.success();
                // apply the current settings before refreshing
                SdkConfig.applySettings(new SettingsAdapter(downloadStore));

                // install a default factory if none is set
                if(SdkConfig.getSdkFactory() == null)
                    SdkConfig.applyFactory(new EmptyImplementation());

                // build a list of files with drm to try and refresh
                for (IEngVSegmentedFile file : getFilesNeedingRefresh()) {
                    if (Logger.isLoggable(Log.DEBUG))
                        Logger.debug("Refreshing DRM license for assetid " + file.getMimeType());
                    file.hasLocalCopy(cxt);
                }
            }
        }
        catch (Exception e) {
            Logger.error("Error in worker for drm refresh: " + e.getMessage());
            result = ListenableWorker.Result.failure();
        }
        finally {
            if (timer != null) {
                timer.onPause();
            }
        }

        return result;
    }

    /**
     * Queries content rows by uuid and builds a segmented file from the first match through
     * IdentifierFactory. Returns null when the cursor is null or empty. The authority comes from
     * CommonUtil.getAuthority, not from the client id or the tag used by the fragment queries.
     */
    public final IEngVSegmentedFile getSegmentedFileByUuid(String uuid)
    {
        Context cxt = getApplicationContext();
        ContentResolver cr = cxt.getContentResolver();
        String pkg = CommonUtil.getAuthority(cxt);
        Cursor c = null;
        IEngVSegmentedFile seg = null;
        try {
            c = cr.query(ContentColumns.ContentUris2.contentUri(pkg),
                    ContentColumns.columnNames,
                    "uuid=?",
                    new String[] {uuid},
                    null);
            if (c != null &&
                    c.moveToFirst()) {
                seg = (IEngVSegmentedFile) IdentifierFactory.segmentedFromCursor(c);
            }
        }
        finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return seg;
    }

    // Collects the segmented files whose drm fragments are due for a license refresh.
    public final ArrayList<IEngVSegmentedFile> getFilesNeedingRefresh() {

        Context cxt = getApplicationContext();

        ContentResolver cr = cxt.getContentResolver();
        ArrayList<IEngVSegmentedFile> files = new ArrayList<IEngVSegmentedFile>();
        String cols[] = new String[] {
                "parentUuid",
                "errorType",
                "modifyTime"
        };
        // Both cutoffs are now minus a window, and in QA mode both windows are 600 seconds.
        // Example outside QA mode with now 100000: the completeTime cutoff is 100000 - 172800 =
        // -72800 and the modifyTime cutoff is 100000 - 3600 = 96400.
        long now = this.clock.getMark();
        long retryTimeETag = now - (downloadStore.isQaDrmRefresh() ? 10 * 60 : 2 * 24 * 3600);
        long retryTimeKeys = now - (downloadStore.isQaDrmRefresh() ? 10 * 60 : 1 * 3600);
        // The first value binds to the completeTime placeholder and the second to the modifyTime
        // one, so this order must match the filter string.
        String[] retryTimeETagStr = new String [] {
                Long.toString(retryTimeETag),
                Long.toString(retryTimeKeys)
        };
        // Rows with errorType 1 fail both clauses and are never selected. A type 10 row can also
        // match through its modifyTime.
        String filter = "fileType=7 AND ((errorType = 10 AND completeTime <=? ) OR (errorType <> 1 AND modifyTime <=? ))";
        Cursor c = null;
        try {
            c = cr.query(FragmentColumns.fragmentUri(tag),
                    cols, filter, retryTimeETagStr, null);
            if (c != null) {
                HashSet<String> uuidSet = new HashSet<>();
                for (boolean f = c.moveToFirst(); f; f = c.moveToNext()) {
                    int errType = c.getInt(1);
                    long modTime = c.getLong(2);
                    // further check by error type on top of the query filter
                    boolean needsRetry;
                    // The filter already requires one hour since modifyTime for types other than
                    // 10, and types 5 and 14 need two and four hours. Example: with now 100000, a
                    // type 5 row with modifyTime 95000 passes the filter (95000 <= 96400), but
                    // 100000 - 7200 = 92800 is below 95000, so the row is skipped.
                    switch (errType) {
                        case 5:
                            needsRetry = (now - (downloadStore.isQaDrmRefresh() ? 10 * 60 : 2 * 3600)) >= modTime;
                            break;
                        case 14:
                            needsRetry = (now - (downloadStore.isQaDrmRefresh() ? 10 * 60 : 4 * 3600)) >= modTime;
                            break;
                        default:
                            needsRetry = true;
                            break;
                    }
                    if (needsRetry) {
                        String parentuuid = c.getString(0);
                        // several rows may share a parent uuid; add each file only once
                        if (!uuidSet.contains(parentuuid)) {
                            IEngVSegmentedFile seg = this.getSegmentedFileByUuid(parentuuid);
                            // A uuid is recorded only after a successful lookup, so a parent that
                            // cannot be resolved is looked up again for each of its rows.
                            if (seg != null) {
                                files.add(seg);
                                uuidSet.add(parentuuid);
                            }
                        }
                    }
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return files;
    }
}
