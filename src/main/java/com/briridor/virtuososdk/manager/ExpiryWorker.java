/*
 * Expires downloaded content whose availability or playback limits have passed, then schedules the
 * next check through WorkManager. doWork calls expireContent, which pages through the client's
 * content rows 250 at a time and expires each asset that ExpiryCalculator marks as expired. In its
 * finally block doWork always calls scheduleNextExpiry. That method takes the earliest future
 * content expiry from getNextContentExpiry and the earliest future start window from
 * getNextStartWindow, which also notifies queue observers for windows that have already opened. It
 * then enqueues a unique "expiry_work" request delayed to that time. The static lastExpiryTime,
 * set by expireContent, holds every scheduled run at least MIN_EXPIRY_INTERVAL after the previous
 * one.
 */
package com.briridor.virtuososdk.manager;

import android.util.Log;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.multiprocess.RemoteWorkManager;

import app.delete.ExpiryCalculator;
import app.injection.SdkSettings;
import ads.store.ContentColumns;
import ads.store.WorkManagerUris;
import com.briridor.common.utility.Logger;
import com.briridor.common.utility.SdkConfig;
import com.briridor.virtuososdk.internal.impl.workmanager.VirtuosoBaseWorker;
import com.briridor.virtuososdk.utility.CommonUtil;
import download.LicenseChecker;

import fs.AssetStore;

import java.util.concurrent.TimeUnit;

import download.service.Monitor;

/**
 * The expiry worker class expires content based on given expiry dates.
 *
 * <p>Content has two possible expiry dates: the content expiry and playback expiry.
 * Content whose expiry has been reached is expired, and the next expiry check is scheduled.</p>
 */
public class ExpiryWorker extends VirtuosoBaseWorker {

    /**
     * Both paged queries read these columns, and every read looks up its index by column name, so
     * the order of this array does not matter.
     */
    public static final String[] PROJECTION = {"_id", "errorType", "uuid", "completeTime", "firstPlayTime", "ead", "eap",
            "startWindow", "endWindow", "expectedSize", "contentLength", "filePath", "downloadPermissionCode",
            "assetId"};

    // Indicates the last time the expiry worker has run
    public static long lastExpiryTime = 0L;
    // Minimum interval between expiry runs, in seconds
    public static final long MIN_EXPIRY_INTERVAL = (LicenseChecker.licensed ? 5 : 10) * 60;

    /**
     * Assigned in doWork before expireContent runs; expireContent uses it without a null check, so
     * calling expireContent on a worker whose doWork has not set it fails.
     */
    public ContentResolver contentResolver;


    /**
     * Only hands its arguments to the base worker. appContext, clock, tag, queueStore and settings
     * are used in this class but not declared here, so they come from VirtuosoBaseWorker.
     */
    public ExpiryWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }


    /**
     * Every exit still runs the finally block, so the next expiry is scheduled even on failure. On
     * the retry path appContext is null, and scheduleNextExpiry returns at once without scheduling
     * anything.
     */
    @Override
    public Result doWork() {
        Result result;
        try {
            if (appContext == null) {
                appContext = getApplicationContext();
            }
            if (appContext == null) {
                Logger.debug("Returning retry as application context unavailable");
                // So try again later
                return Result.retry();
            }
            // Paired with clock.onPause in the finally block, so the clock is resumed only while
            // the check runs.
            clock.onResume();
            contentResolver = appContext.getContentResolver();
            clock.getPrevious();
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("Running expiry check");
            }
            expireContent();
            // Success means only that expireContent returned. Failures to expire single rows are
            // logged inside it and do not change the result.
            result = Result.success();
        } catch (Exception e) {
            Logger.error("Error in expiry worker: " + e.getMessage(), e);
            // Any exception from the scan becomes a failure result rather than a retry. The
            // finally block below still schedules the next run.
            result = Result.failure();
        } finally {
            // Schedule the next expiry run through this process's work manager
            scheduleNextExpiry(appContext, tag, queueStore, false, false);
            if (clock != null) {
                clock.onPause();
            }
        }
        return result;
    }

    /**
     * Expires appropriate content based on it's content expiry timer and playback expiry timer.
     */
    public final void expireContent() {
        // Rows are scoped to the worker's tag, which plays the same role as the clientId passed to
        // the static scheduling methods.
        Uri uri = ContentColumns.ContentUris2.contentUri(tag);
        Cursor cursor = null;
        // query for content
        try {
            // Paging rides on the sort clause: the first page is "_id LIMIT 0, 250", the second
            // "_id LIMIT 250, 250", and so on, until a page comes back empty or null.
            int offset = 0;
            // Set when at least one asset is expired, so the integrity reset is written once after
            // all pages rather than once per asset.
            boolean resetIntegrity = false;
            int numRows;
            String limit = offset + ", " + 250;
            long clockTime = clock.getPrevious().getMark();
            String orderBy = "_id LIMIT " + limit;
            // Prefilters candidates: rows with errorType 11 are skipped. A row is kept if its end
            // window is before the clock time, or it has a playback expiry and has been played, or
            // it has an availability expiry and has completed. The final decision belongs to
            // ExpiryCalculator.evaluate.
            String selection = "errorType<>11"
                    + " AND (endWindow<" + clockTime
                    + " OR (eap>= 0 AND firstPlayTime> 0)"
                    + " OR (ead>= 0 AND completeTime> 0)" + ")";
            cursor = contentResolver.query(uri, PROJECTION, selection, null, orderBy);
            do {
                if (cursor != null && cursor.getCount() > 0) {
                    // A freshly queried cursor sits before the first row, so moveToNext visits
                    // every row of the page, the first included.
                    while (cursor.moveToNext()) {
                        String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                        long completeTime = cursor.getLong(cursor.getColumnIndex("completeTime"));
                        long firstPlayTime = cursor.getLong(cursor.getColumnIndex("firstPlayTime"));
                        long expireAfterAvailable = cursor.getLong(cursor.getColumnIndex("ead"));
                        long expireAfterPlayback = cursor.getLong(cursor.getColumnIndex("eap"));
                        long startWindow = cursor.getLong(cursor.getColumnIndex("startWindow"));
                        long endWindow = cursor.getLong(cursor.getColumnIndex("endWindow"));
                        ExpiryCalculator calculator = new ExpiryCalculator();
                        int assetState = (int) cursor.getLong(cursor.getColumnIndex("errorType"));
                        double actualSize = cursor.getDouble(cursor.getColumnIndex("expectedSize"));
                        double contentLength = cursor.getDouble(cursor.getColumnIndex("contentLength"));
                        // The stored state is first adjusted from the expected size and content
                        // length, and the adjusted value is what evaluate sees.
                        assetState = calculator.resolveState(assetState, actualSize, contentLength);
                        String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                        int validationResult = calculator.evaluate(expireAfterAvailable, expireAfterPlayback, startWindow, endWindow, completeTime, firstPlayTime, assetState, filePath);
                        // 4 marks content that has expired
                        if (validationResult == 4) {
                            // A failure to expire one asset is logged and the scan moves on to the
                            // next row. resetIntegrity stays unchanged for that row.
                            try {
                                if (Logger.isLoggable(Log.DEBUG)) {
                                    Logger.debug("Found expired content(" + uuid + ")");
                                }
                                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                                queueStore.expireAssetById(id);
                                // Only a successful expireAssetById reaches this line, so the
                                // integrity reset is never requested for an expiry that threw.
                                resetIntegrity = true;
                            } catch (Exception e) {
                                Logger.error("Could not expire content(" + uuid + "): " + e.getMessage());
                            }
                        }
                    }
                    // Advances the window by a full page. The next query uses the same selection,
                    // so it reads the following 250 matching rows in _id order.
                    offset += 250;
                    limit = offset + ", " + 250;
                    orderBy = "_id LIMIT " + limit;
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The previous page's cursor is closed before it is replaced. The new page's
                    // row count decides whether the do-while runs again.
                    cursor = contentResolver.query(uri, PROJECTION, selection, null, orderBy);
                    numRows = cursor != null ? cursor.getCount() : 0;
                } else {
                    numRows = 0;
                }
            } while (numRows > 0);

            // Reset the integrity check now if needed
            if (resetIntegrity) {
                try {
                    // Written after every page has been scanned. An exception from the write is
                    // swallowed and does not affect the expiry already done.
                    settings.setRegistryValue("reset_integrity", "reset");
                } catch (Exception e) {
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs even if the scan throws. The mark recorded here is the base from which
            // scheduleNextExpiry measures MIN_EXPIRY_INTERVAL.
            lastExpiryTime = clock.getMark();
        }
    }

    /**
     * Determines the next expiry date and schedules a new job for that time.
     *
     * @param context       An Android context to use.
     * @param clientId      A client ID to schedule the job for.
     * @param assetStore    The asset store.  This is needed to notify the queues' content
     *                      observers when items reach their start window.
     * @param clearExisting true to replace any existing work.  false to append to any existing
     *                      work.
     * @param allClients    true to enqueue the work through the remote work manager, false
     *                      to enqueue it through this process's work manager.
     */
    public static void scheduleNextExpiry(Context context, String clientId, AssetStore assetStore, boolean clearExisting, boolean allClients) {
        // Without a context nothing is queried or enqueued, which is what happens when doWork
        // cannot obtain an application context.
        if (context == null)
            return;

        ContentResolver contentResolver = context.getContentResolver();
        // Uses the service helper's clock rather than a worker's, so this static method also works
        // when no worker instance exists.
        Monitor clock = CommonUtil.getServiceHelper().getClock();
        long clockTime = clock.getPrevious().getMark();
        long sleepTime = getNextContentExpiry(clientId, contentResolver, clockTime);
        long startWindowTime = getNextStartWindow(clientId, assetStore, contentResolver, clockTime);

        OneTimeWorkRequest request = null;
        RemoteWorkManager compat;
        WorkManager scheduler;

        // Three outcomes. If either time is finite and later than the clock time, a delayed run is
        // scheduled. If both are Long.MAX_VALUE, nothing is scheduled. Otherwise the found time is
        // not in the future and the past-time branch runs. Example: clockTime 1000, expiry 1302,
        // start window 1205 gives a sleepTime of 1205.
        if ((sleepTime < Long.MAX_VALUE && sleepTime > clockTime)
                || (startWindowTime < Long.MAX_VALUE && startWindowTime > clockTime)) {
            if (startWindowTime < sleepTime) {
                sleepTime = startWindowTime;
            }
            // Measured from a fresh clock mark rather than clockTime and clamped to at least 1.
            // When the earlier time is already past, the request is still delayed by a positive
            // amount.
            long difference = sleepTime - clock.getMark();
            if (difference <= 0) {
                difference = 1;
            }
            long now = clock.getMark();
            // Pushes the run out to the minimum interval. Example: lastExpiryTime 1000, interval
            // 300, now 1100 and difference 50 give 1150 < 1300, so difference becomes 200.
            if ((now + difference) < (lastExpiryTime + MIN_EXPIRY_INTERVAL)) {
                difference = lastExpiryTime + MIN_EXPIRY_INTERVAL - now;
            }
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("Scheduling expiry work for " + sleepTime + " current time is: " + clockTime + " actual schedule time is: " + (clockTime + difference));
            }
            // Every request built in this class waits until the battery is not low, so even the
            // immediate runs may be postponed by WorkManager.
            Constraints constraints = new Constraints.Builder().setRequiresBatteryNotLow(true).build();
            request = new OneTimeWorkRequest.Builder(ExpiryWorker.class)
                    .setInitialDelay(difference, TimeUnit.SECONDS)
                    .setConstraints(constraints)
                    .build();
            // allClients routes the request through the multiprocess RemoteWorkManager; otherwise
            // this process's WorkManager is used. Either way the unique name "expiry_work" is
            // used. clearExisting picks REPLACE over APPEND.
            if (allClients) {
                compat = RemoteWorkManager.getInstance(context);
                compat.enqueueUniqueWork("expiry_work", clearExisting ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.APPEND, request);
            } else {
                scheduler = WorkManager.getInstance(context);
                scheduler.enqueueUniqueWork("expiry_work", clearExisting ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.APPEND, request);
            }
        } else if (sleepTime >= Long.MAX_VALUE && startWindowTime >= Long.MAX_VALUE) {
            // nothing to do
            return;
        } else {
            // Reached when the earliest finite time is not in the future. For example, an expiry
            // already found at or before clockTime with no future start window lands here.
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("scheduleNextExpiry found an expiry time in the past.");
            }
            // If the clock time is already past the expiry time then run it now,
            // unless the last expiry ran too recently, in which case schedule it
            // for when the minimum interval has passed
            long whenScheduledRun = lastExpiryTime + MIN_EXPIRY_INTERVAL;
            long now = clock.getMark();

            // check that we have run later than the minimum run time
            if (now >= whenScheduledRun) {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("Running expiry now");
                }
                // Immediate runs always use REPLACE whatever clearExisting says, so they discard
                // any pending delayed expiry request.
                if (allClients) enqueueExpiryWorkUnique(context);
                else enqueueExpiryWork(context);
            } else {
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("Insufficient time since last expiry, scheduling for near future");
                }
                // Example: lastExpiryTime 1000, interval 600 and now 1150 give a delay of 450, so
                // the run waits until the interval has elapsed.
                long difference = whenScheduledRun - now;
                if (Logger.isLoggable(Log.DEBUG)) {
                    Logger.debug("Scheduling expiry work for " + whenScheduledRun + " current time is: " + clockTime + " actual schedule time is: " + (clockTime + difference));
                }
                Constraints constraints = new Constraints.Builder().setRequiresBatteryNotLow(true).build();
                request = new OneTimeWorkRequest.Builder(ExpiryWorker.class)
                        .setInitialDelay(difference, TimeUnit.SECONDS)
                        .setConstraints(constraints)
                        .build();
                if (allClients) {
                    compat = RemoteWorkManager.getInstance(context);
                    compat.enqueueUniqueWork("expiry_work", clearExisting ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.APPEND, request);
                } else {
                    scheduler = WorkManager.getInstance(context);
                    scheduler.enqueueUniqueWork("expiry_work", clearExisting ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.APPEND, request);
                }
            }
        }
    }

    /**
     * Enqueues an undelayed run in this process that replaces any pending "expiry_work".
     */
    public static void enqueueExpiryWork(Context context) {
        WorkManager scheduler = WorkManager.getInstance(context);
        Constraints constraints = new Constraints.Builder().setRequiresBatteryNotLow(true).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ExpiryWorker.class)
                .setConstraints(constraints)
                .build();
        scheduler.enqueueUniqueWork("expiry_work", ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Same as enqueueExpiryWork but submitted through RemoteWorkManager, so the work is enqueued
     * through the multiprocess work manager.
     */
    public static void enqueueExpiryWorkUnique(Context context) {
        RemoteWorkManager compat = RemoteWorkManager.getInstance(context);
        Constraints constraints = new Constraints.Builder().setRequiresBatteryNotLow(true).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ExpiryWorker.class)
                .setConstraints(constraints)
                .build();
        compat.enqueueUniqueWork("expiry_work", ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Returns the smallest ExpiryCalculator.getExpiryTime over all candidate rows plus 2, or
     * Long.MAX_VALUE when no row qualifies. Rows are read in pages of 250 ordered by _id.
     */
    public static long getNextContentExpiry(String clientId, ContentResolver contentResolver, long clockTime) {
        long lastTime = Long.MAX_VALUE;
        Cursor cursor = null;
        try {
            Uri contentUri = ContentColumns.ContentUris2.contentUri(clientId);
            int offset = 0;
            int numRows;
            String limit = offset + ", " + 250;
            String orderBy = "_id LIMIT " + limit;
            // Compares endWindow with Long.MAX_VALUE instead of a clock time, so any row with a
            // finite end window is a candidate, including ones already past.
            String selection = "errorType<>11"
                    + " AND (endWindow<" + Long.MAX_VALUE
                    + " OR (eap>= 0 AND firstPlayTime> 0)"
                    + " OR (ead>= 0 AND completeTime> 0)" + ")";
            // On a SecurityException the minimum found so far is kept and returned, so a partial
            // scan can still yield a schedule time.
            try {
                cursor = contentResolver.query(contentUri, PROJECTION, selection, null, orderBy);
                do {
                    if (cursor != null && cursor.getCount() > 0) {
                        // Walks the page from the first row until past the last; each row is read
                        // exactly once.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            long completeTime = cursor.getLong(cursor.getColumnIndex("completeTime"));
                            long firstPlayTime = cursor.getLong(cursor.getColumnIndex("firstPlayTime"));
                            long expireAfterAvailable = cursor.getLong(cursor.getColumnIndex("ead"));
                            long expireAfterPlayback = cursor.getLong(cursor.getColumnIndex("eap"));
                            long endWindow = cursor.getLong(cursor.getColumnIndex("endWindow"));
                            long expiry = ExpiryCalculator.getExpiryTime(expireAfterAvailable, expireAfterPlayback, endWindow, completeTime, firstPlayTime);
                            if (expiry < lastTime) {
                                lastTime = expiry;
                            }
                            cursor.moveToNext();
                        }
                        offset += 250;
                        limit = offset + ", " + 250;
                        orderBy = "_id LIMIT " + limit;
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = contentResolver.query(contentUri, PROJECTION, selection, null, orderBy);
                        numRows = cursor != null ? cursor.getCount() : 0;
                    } else {
                        numRows = 0;
                    }
                } while (numRows > 0);
            } catch (SecurityException e) {
                Logger.warn("Security exception in nextExpiry");
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // The guard keeps Long.MAX_VALUE as the "nothing found" value that scheduleNextExpiry
        // tests for, since adding to it would wrap negative.
        if (lastTime < Long.MAX_VALUE) {
            // add an extra 2 seconds to the expiry time
            lastTime += 2;
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("Found next content expiry of " + Long.toString(lastTime));
            }
        }

        return lastTime;
    }

    /**
     * Finds the earliest start window after clockTime, adding 5 when one is found, or returns
     * Long.MAX_VALUE. Along the way it records which queues hold rows whose window has already
     * opened and notifies those queues' observers.
     */
    public static long getNextStartWindow(String clientId, AssetStore assetStore, ContentResolver contentResolver, long clockTime) {
        long lastStartTime = Long.MAX_VALUE;
        boolean notifyActive = false, notifyDeferred = false, notifyDownloaded = false;
        Cursor cursor = null;
        try {
            final Uri contentUri = ContentColumns.ContentUris2.contentUri(clientId);
            int offset = 0;
            // Candidates are rows, other than errorType 11, whose start window differs from their
            // creation time and is later than clockTime minus 10. They are sorted by start window
            // in ascending order.
            final long fiveSecondsAgo = (clockTime - 10);
            String selection = "errorType<>11"
                    + " AND startWindow<>creationTime"
                    + " AND startWindow>" + fiveSecondsAgo;
            String limit = offset + ", " + 250;
            String orderBy = "startWindow ASC LIMIT " + limit;

            // Get the earliest start window that needs processing
            boolean first = true;
            cursor = contentResolver.query(contentUri, PROJECTION, selection, null, orderBy);

            // Loop through the pages finding the earliest future start window and
            // which queues need a change notification
            while (cursor != null && cursor.getCount() > 0 && first) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast() && first) {
                    long startWindow = cursor.getLong(cursor.getColumnIndex("startWindow"));
                    int errorType = cursor.getInt(cursor.getColumnIndex("errorType"));
                    // A window that has opened picks the queue to notify by errorType: 0 marks the
                    // deferred queue, 10 the downloaded assets, and any other value the active
                    // queue.
                    if (startWindow <= clockTime) {
                        if (errorType == 0) {
                            notifyDeferred = true;
                        } else if (10 == errorType) {
                            notifyDownloaded = true;
                        } else {
                            notifyActive = true;
                        }
                    }
                    if (startWindow > clockTime && startWindow < lastStartTime) {
                        lastStartTime = startWindow;
                        first = false;
                    }
                    cursor.moveToNext();
                }
                // A new page is fetched only while no future window has been found, so scanning
                // stops at the page holding the earliest one.
                if (first) {
                    offset += 250;
                    limit = offset + ", " + 250;
                    orderBy = "startWindow ASC LIMIT " + limit;
                    // close the cursor after we reach the end of each page
                    cursor.close();
                    cursor = contentResolver.query(contentUri, PROJECTION, selection, null, orderBy);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Example: rows with start windows 995, 998 and 1005 and clockTime 1000. The first two set
        // flags, 1005 becomes lastStartTime, and 1010 is returned.
        if (lastStartTime < Long.MAX_VALUE) {
            // add an extra 5 seconds to the start window time
            lastStartTime += 5;
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("Found next start window of " +
                        lastStartTime + " will ret " + Long.toString(lastStartTime) + "current time is: " + clockTime);
            }
        }

        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.debug("will notify queue: " + notifyActive + " downloaded: " + notifyDownloaded + " deferred: " + notifyDeferred);
        }

        // and send content update notifications if necessary
        if (notifyActive || notifyDownloaded || notifyDeferred) {
            if (notifyActive) {
                contentResolver.notifyChange(assetStore.getQueue().getContentUri(), null);
            }
            if (notifyDeferred) {
                contentResolver.notifyChange(assetStore.getDeferred().getContentUri(), null);
            }
            if (notifyDownloaded) {
                contentResolver.notifyChange(assetStore.getDownloadedAssets().getContentUri(), null);
            }
        }
        return lastStartTime;
    }

    /**
     * Schedules a requested run of the expiry worker for the current sdk settings in this process.
     *
     * @param context A valid android context to use for work manager.
     */
    public static void scheduleWithSettings(Context context) {
        // Replaces any pending expiry work and enqueues through RemoteWorkManager, using the
        // client ID and storage monitor from the current service helper.
        SdkSettings settings = CommonUtil.getServiceHelper();
        scheduleNextExpiry(context, settings.getClientId(), settings.getStorageMonitor(), true, true);
    }


    /**
     * Runs expiry for the current process type or hands it to the expiry content provider.
     *
     * @param context A valid android context to use for work manager.
     */
    public static void runExpiryForProcess(Context context) {
        // The remote process schedules through the multiprocess manager, and the main process
        // schedules through its own WorkManager. Any other process asks the expiry content
        // provider to start the check.
        SdkConfig.ProcessUtils.ProcessType type = SdkConfig.ProcessUtils.getProcessType(context);
        switch (type) {
            case REMOTE_PROCESS:
                scheduleWithSettings(context);
                break;
            case MAIN_PROCESS:
                SdkSettings settings = CommonUtil.getServiceHelper();
                scheduleExpiryFromMain(context, settings.getClientId(), settings.getStorageMonitor());
                break;
            default:
                // update the expiry content provider to trigger expiry
                final ContentResolver resolver = context.getContentResolver();
                try {
                    resolver.update(WorkManagerUris.getExpiryUri(context), new ContentValues(), null, null);
                } catch (Exception e) {
                    if (Logger.isLoggable(Log.DEBUG)) {
                        Logger.debug("Exception is gracefully handled.  Logging for tracking purposes.", e);
                    }
                }
                break;
        }
    }

    /**
     * Schedule an expiry worker using the main process.
     *
     * @param context A valid android context to use for work manager.
     */
    public static void scheduleExpiryFromMain(Context context, String clientId, AssetStore assetStore) {
        // Replaces any pending expiry work, and enqueues through this process's WorkManager rather
        // than RemoteWorkManager.
        scheduleNextExpiry(context, clientId, assetStore, true, false);
    }
}
