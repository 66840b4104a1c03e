/*
 * Schedules and runs backplane server requests and the backplane sync through WorkManager. Most
 * static helpers only update a content URI with a few values and leave the outcome to that URI's
 * handler. scheduleRequest, scheduleSync and scheduleSyncWithDelay build WorkManager requests
 * themselves, and cancelSyncSchedule cancels the sync ones. Each request's tag tells doWork what
 * to do: send the download end, download removed or assets viewed request under the backplane sync
 * lock, or run a sync. The server response or the sync outcome then decides between success and
 * retry.
 */
package com.briridor.virtuososdk.backplane;

import android.util.Log;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.utility.CommonUtil;

import backplane2.ServerResponse;

import backplane.sync.BackplaneRequests;
import backplane.sync.RequestScheduler;

import fs.BackplaneSync;

import java.util.List;
import java.util.concurrent.TimeUnit;

import download.service.Monitor;

import app.injection.DatabaseHolder;

import ads.store.WorkManagerUris;

/**
 * Worker that runs scheduled backplane requests and the backplane sync job.
 */
public class ScheduledRequestWorker extends Worker {

    /**
     * These are static, so every worker in the process shares them; the REMOVED branch of doWork
     * reads saveResponse and lastRequestType to decide whether to enqueue the server response.
     */
    public static String lastRequestType;
    public static boolean saveResponse;
    public static List<ServerResponse> pendingResults;

    public ScheduledRequestWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public static void scheduleAssetViewed(Context aContext) {
        // Sends an empty-valued update to the assets viewed request URI. Errors are logged and
        // swallowed, so the caller gets no signal of failure.
        try {
            ContentResolver cr = aContext.getContentResolver();
            ContentValues values = new ContentValues();
            cr.update(WorkManagerUris.getAssetsViewedRequestUri(aContext), values, null, null);
            if (Logger.isLoggable(Log.DEBUG))
                Logger.debug("Scheduling asset viewed request");
        } catch (Exception e) {
            Logger.warn("Could not schedule asset viewed request" + e.getMessage());
        }
    }

    // run sync now with the given interval
    public static boolean runSyncNow(Context aContext, boolean createAssets, long syncInterval) {
        try {
            ContentResolver cr = aContext.getContentResolver();
            ContentValues values = new ContentValues();
            // A negative interval is clamped to 1, so -5 becomes 1; 0 and positive values pass
            // through unchanged.
            if (syncInterval < 0) syncInterval = 1;
            values.put("sync_interval", syncInterval);
            // createAssets travels under the key "force".
            values.put("force", createAssets);

            if (Logger.isLoggable(Log.DEBUG))
                Logger.debug("Requesting backplane sync now");
            cr.update(WorkManagerUris.getBackplaneSyncUri(aContext), values, null, null);

            // True only means the URI update returned without throwing, not that a sync ran.
            return true;
        } catch (Exception e) {
            Logger.warn("Could not run backplane sync now: " + e.getMessage());
            return false;
        }
    }

    /**
     * Follows the same pattern as scheduleAssetViewed for the download end URI: empty values, with
     * errors logged and ignored.
     */
    public static void scheduleDownloadEndPermission(Context aContext) {
        try {
            ContentResolver cr = aContext.getContentResolver();
            ContentValues values = new ContentValues();

            cr.update(WorkManagerUris.getDownloadEndRequestUri(aContext), values, null, null);

            if (Logger.isLoggable(Log.DEBUG))
                Logger.debug("Scheduling download end permission request");
        } catch (Exception e) {
            Logger.warn("Could not schedule download end permission request" + e.getMessage());
        }
    }

    public static void scheduleDownloadRemoved(Context aContext) {
        try {
            ContentResolver cr = aContext.getContentResolver();
            ContentValues values = new ContentValues();
            cr.update(WorkManagerUris.getDownloadRemovedRequestUri(aContext), values, null, null);
            if (Logger.isLoggable(Log.DEBUG))
                Logger.debug("Scheduling download removed request");
        } catch (Exception e) {
            Logger.warn("Could not schedule download removed request" + e.getMessage());
        }
    }

    public static void scheduleViewedPermission(Context aContext) {
        try {
            ContentResolver cr = aContext.getContentResolver();
            ContentValues values = new ContentValues();
            // Uses the background request URI with empty values; failures are only logged.
            Uri uri = WorkManagerUris.getBackgroundRequestUri(aContext);
            cr.update(uri, values, null, null);
            if (Logger.isLoggable(Log.DEBUG))
                Logger.debug("Scheduling asset viewed request");
        } catch (Exception e) {
            Logger.warn("Could not schedule asset viewed request" + e.getMessage());
        }

    }

    // run sync now with the given flags
    public static boolean syncNow(Context aContext, boolean createAssets, boolean remind, boolean lockheld) {
        try {
            ContentResolver cr = aContext.getContentResolver();
            ContentValues values = new ContentValues();
            // Unlike runSyncNow, which clamps negatives to 1, this sends an interval of -1 every
            // time, together with the force, remind and lockheld flags.
            int syncInterval = -1;
            values.put("sync_interval", syncInterval);
            values.put("force", createAssets);
            values.put("remind", remind);
            values.put("lockheld", lockheld);
            if (Logger.isLoggable(Log.DEBUG))
                Logger.debug("Requesting backplane sync now");
            cr.update(WorkManagerUris.getBackplaneSyncUri(aContext), values, null, null);

            return true;
        } catch (Exception e) {
            Logger.warn("Could not run backplane sync now: " + e.getMessage());
            return false;
        }
    }

    // Cancel the background sync schedule
    public static void cancelSyncSchedule(Context aContext) {
        WorkManager workScheduler = WorkManager.getInstance(aContext);
        if (Logger.isLoggable(Log.DEBUG))
            Logger.debug("Cancelling sync schedule with workmanager");
        // Cancels every request tagged RUN_SYNC, which covers both the periodic sync from
        // scheduleSync and the one-time forced run from scheduleSyncWithDelay.
        workScheduler.cancelAllWorkByTag("RUN_SYNC");
    }

    public static boolean acquireSyncLock(Context aContext, String hash) {
        try {
            ContentResolver cr = aContext.getContentResolver();
            ContentValues values = new ContentValues();
            // Sends lock=true with the hash through the sync lock URI, and releaseSyncLock sends
            // lock=false. Returning true only reports that the update did not throw, not that the
            // lock was granted.
            values.put("lock", true);//if true we want to acquire the lock
            values.put("hash", hash);
            if (Logger.isLoggable(Log.DEBUG))
                Logger.debug("Requesting sync lock");
            cr.update(WorkManagerUris.getSyncLockUri(aContext), values, null, null);

            return true;
        } catch (Exception e) {
            Logger.warn("Could not get sync lock: " + e.getMessage());
            return false;
        }
    }

    public static boolean releaseSyncLock(Context aContext, String hash) {
        try {
            ContentResolver cr = aContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("lock", false);//if false we want to release the lock
            values.put("hash", hash);
            if (Logger.isLoggable(Log.DEBUG))
                Logger.debug("Requesting release sync lock");
            cr.update(WorkManagerUris.getSyncLockUri(aContext), values, null, null);

            return true;
        } catch (Exception e) {
            Logger.warn("Could not get sync lock: " + e.getMessage());
            return false;
        }
    }

    // Schedule with a particular delay
    public static void scheduleSyncWithDelay(Context aContext,long delay) {
        WorkManager workScheduler = WorkManager.getInstance(aContext);
        Constraints myConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        if (Logger.isLoggable(Log.DEBUG))
            Logger.debug("Scheduling sync worker with initial delay: " + delay + " seconds");

        // force=true makes doWork call runSync with reset true and the second flag false.
        Data workData = new Data.Builder()
                .putBoolean("force", true)
                .build();

        OneTimeWorkRequest scheduledRequest =
                new OneTimeWorkRequest.Builder(ScheduledRequestWorker.class)
                .setConstraints(myConstraints)
                .setInitialDelay(delay, TimeUnit.SECONDS)
                .setInputData(workData)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 5L, TimeUnit.MINUTES)
                .addTag("RUN_SYNC")
                .build();
        // The unique name "force" with REPLACE keeps at most one pending forced sync, and a new
        // call restarts the delay. The RUN_SYNC tag sends it to the sync branch of doWork and also
        // makes scheduleSync(0) treat it as pending work.
        workScheduler.enqueueUniqueWork("force", ExistingWorkPolicy.REPLACE, scheduledRequest);
    }

    public static void runDownloadEndPermissionNow(Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            // Sends run_now=true to the download end URI, where scheduleDownloadEndPermission
            // sends empty values.
            values.put("run_now", true);
            cr.update(WorkManagerUris.getDownloadEndRequestUri(context), values, null, null);
            if (Logger.isLoggable(Log.DEBUG))
                Logger.debug("Scheduling download end permission request");
        } catch (Exception e) {
            Logger.warn("Could not run now download end permission request" + e.getMessage());
        }
    }

    public static void runDownloadRemovedNow(Context context){
        try {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("run_now", true);
            cr.update(WorkManagerUris.getDownloadRemovedRequestUri(context), values, null, null);
            if (Logger.isLoggable(Log.DEBUG))
                Logger.debug("Scheduling download removed request");
        } catch (Exception e) {
            Logger.warn("Could not schedule download removed request" + e.getMessage());
        }
    }

    /**
     * Schedule a one-time request of the given type
     * @param context the context to use
     * @param requestType the request type, also used as tag and unique work name
     */
    public static void scheduleRequest(Context context, String requestType) {
        WorkManager workScheduler = WorkManager.getInstance(context);
        Constraints myConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest
                .Builder(ScheduledRequestWorker.class)
                .setConstraints(myConstraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 5L, TimeUnit.MINUTES)
                .addTag(requestType);
        // Only VIEWED requests wait 10 seconds. With REPLACE on the same unique name, repeated
        // calls inside that window restart the wait and end as a single request.
        if ( requestType.equals("VIEWED")) {
            workRequestBuilder.setInitialDelay(10L, TimeUnit.SECONDS);
        }
        OneTimeWorkRequest scheduledRequest = workRequestBuilder.build();
        // The request type is both the tag doWork branches on and the unique name, so each type
        // has at most one pending request. Retries back off linearly from 5 minutes.
        workScheduler.enqueueUniqueWork(requestType, ExistingWorkPolicy.REPLACE, scheduledRequest);
    }

    public static void scheduleSync(Context context,long interval) {
        WorkManager workScheduler = WorkManager.getInstance(context);
        long currentDelay = interval;
        // check if we already have something scheduled
        if (interval == 0) {
            // Interval 0 keeps any existing schedule: if any RUN_SYNC work, periodic or one-time,
            // is unfinished, the method returns without enqueuing. If the query itself throws, the
            // check is skipped and scheduling goes on.
            try {
                List<WorkInfo> syncEnqueuedList = workScheduler.getWorkInfosByTag("RUN_SYNC").get();
                if (syncEnqueuedList.size() > 0) {
                    //ok if anything is not finished, lets not re-enqueue
                    for (WorkInfo w : syncEnqueuedList) {
                        if (!w.getState().isFinished()) {
                            if (Logger.isLoggable(Log.DEBUG))
                                Logger.debug("Future work already scheduled for sync, not rescheduling");
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                if (Logger.isLoggable(Log.DEBUG))
                    Logger.debug("Issue checking existing worker for sync scheduling");
            }
            // 43200 seconds is 12 hours, so a fresh schedule first runs after one full period. A
            // non-zero interval skips the check and becomes the first delay in seconds; for
            // example, 60 runs about a minute later and then every 12 hours.
            currentDelay = 43200;// default delay of 12 hours
        }
        Constraints myConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        if (Logger.isLoggable(Log.DEBUG))
            Logger.debug("Scheduling sync worker with initial delay: " + currentDelay + " seconds");

        PeriodicWorkRequest scheduledRequest =
                new PeriodicWorkRequest.Builder(ScheduledRequestWorker.class,
                        12, TimeUnit.HOURS)
                .setInitialDelay(currentDelay, TimeUnit.SECONDS)
                .setConstraints(myConstraints)
                .addTag("RUN_SYNC")
                .build();
        // REPLACE under the unique name RUN_SYNC swaps out any existing periodic sync, so only one
        // periodic schedule exists at a time.
        workScheduler.enqueueUniquePeriodicWork("RUN_SYNC", ExistingPeriodicWorkPolicy.REPLACE, scheduledRequest);

    }

    @Override
    public ListenableWorker.Result doWork() {
        // Starts as failure, but every path out of the try block sets success or retry.
        ListenableWorker.Result
                result = ListenableWorker.Result.failure();

        Monitor db = null;
        DatabaseHolder dbholder = new DatabaseHolder();
        try {
            Context ctx = getApplicationContext();
            // The SDK is initialised before the database and the backplane sync helper that the
            // branches use are fetched.
            CommonUtil.initializeSdk(ctx.getApplicationContext());
            db = dbholder.getDatabase();
            // This onResume is paired with onPause in the finally block, which runs only if the
            // database was obtained.
            db.onResume();
            BackplaneSync bps = CommonUtil.getServiceHelper().getBackplaneSync();
            ServerResponse ret = null;
            boolean succeeded = false;

            // Tags are checked in this order and only the first match runs; a worker whose tags
            // match none of the four leaves succeeded false and is retried.
            if (getTags().contains("END_PERMISSION")) {
                // Synchronising on a string literal locks one interned object shared across the
                // process, so two runs of the same request type in one process never overlap here.
                synchronized ("END_PERMISSION") {
                    try {
                        if (Logger.isLoggable(Log.DEBUG))
                            Logger.debug("Running scheduled download end permission request");
                        // Acquiring inside the try means the finally releases the lock even if
                        // acquiring or sending throws.
                        bps.acquireSyncLock();

                        ret = BackplaneRequests.sendDownloadEndRequest(ctx);
                    }
                    finally {
                        bps.releaseSyncLock();
                    }
                }
            } else if (getTags().contains("REMOVED")) {
                synchronized ("REMOVED") {
                    try {
                        if (Logger.isLoggable(Log.DEBUG))
                            Logger.debug("Running scheduled download removed request");
                        bps.acquireSyncLock();
                        ret = BackplaneRequests.sendDownloadRemovedRequest(ctx);
                        // The response is enqueued only when the static saveResponse is set and
                        // lastRequestType equals DOWNLOAD_REMOVED_RESPONSE.
                        if(saveResponse&&lastRequestType.equals("DOWNLOAD_REMOVED_RESPONSE")){
                            Logger.debug("Saving Server Response...");
                            RequestScheduler.enqueue(ret);
                        }
                    }
                    finally {
                        bps.releaseSyncLock();
                    }
                }
            } else if (getTags().contains("VIEWED")) {
                synchronized ("VIEWED") {
                    try {
                        if (Logger.isLoggable(Log.DEBUG))
                            Logger.debug("Running scheduled asset viewed request");
                        bps.acquireSyncLock();
                        ret = BackplaneRequests.sendAssetsViewedRequest(ctx);
                    }
                    finally {
                        bps.releaseSyncLock();
                    }

                }

            } else if (getTags().contains("RUN_SYNC")) {
                synchronized ("RUN_SYNC") {
                    if (Logger.isLoggable(Log.DEBUG))
                        Logger.debug("Running sync " + System.currentTimeMillis());

                    // force is true only for the one-time run from scheduleSyncWithDelay; the
                    // periodic request carries no input, so it defaults to false and runSync gets
                    // false, true, false.
                    boolean reset = getInputData().getBoolean("force", false);
                    bps.runSync(reset, !reset,false);
                    if (Logger.isLoggable(Log.DEBUG))
                        Logger.debug("Running sync complete" + System.currentTimeMillis());
                    // A sync counts as success once runSync returns; only an exception turns it
                    // into a retry.
                    succeeded = true;
                }
            }

            // decide from the server response whether the request is done or needs a retry
            if (ret != null) {
                // Only the three request branches set ret. END_PERMISSION succeeds when cancelled
                // or when CommonUtil judges the response recoverable; VIEWED and REMOVED need
                // cancellation or a response code of 0. A null response leaves succeeded false, so
                // the run retries.
                if (getTags().contains("END_PERMISSION")) {
                    succeeded = ret.isCancelled() || CommonUtil.isRecoverableResponse(ret);
                } else if (getTags().contains("VIEWED") || getTags().contains("REMOVED")) {
                    succeeded = ret.isCancelled() || ret.getServerError().getResponseData().getResponseCode() == 0;
                }
            }
            result = succeeded ? ListenableWorker.Result.success() : ListenableWorker.Result.retry();
        } catch (Exception e) {
            Logger.error("Error in scheduled request worker: " + e.getMessage(), e);
            // Any exception, including one from SDK or database setup, asks WorkManager to retry
            // instead of failing for good.
            result = ListenableWorker.Result.retry();
        }
        finally {
            if( db != null )
                db.onPause();
        }

        return result;
    }

}
