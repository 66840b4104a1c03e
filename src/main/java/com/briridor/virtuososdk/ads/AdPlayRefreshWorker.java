/*
 * Schedules and runs delayed ad refreshes for each asset. scheduleRefresh hands the ad id, asset
 * id and delay to an AsyncTask, which enqueues a one-time WorkManager job. Each asset gets a
 * unique name with REPLACE, so a newer schedule replaces a pending one for the same asset. When
 * the job runs, doWork sets refreshTime on the asset's active ad rows and, if any row changed,
 * calls AdRefreshWorker.rescheduleRefresh.
 */
package com.briridor.virtuososdk.ads;

import android.util.Log;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.utility.CommonUtil;

import app.injection.DatabaseHolder;

import ads.store.VastAdContract;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class AdPlayRefreshWorker extends Worker {

    public boolean adEnabled = CommonUtil.getSdkSettings().adSupportEnabled;

    public static class RefreshScheduleTask extends AsyncTask<Long, Void, Void> {
        @Override
        public Void doInBackground(Long... params) {
            WorkManager scheduler = WorkManager.getInstance(CommonUtil.getServiceHelper().getContext());

            // The params must arrive in the order scheduleRefresh packs them: ad id, asset id,
            // delay. The ids began as ints, so intValue() gets them back exactly.
            int adid = params[0].intValue();
            int assetid = params[1].intValue();
            long delay = params[2];

            String workName = "adreset"+Integer.toString(assetid);
            // A zero or negative delay becomes 1000 milliseconds rather than running at once.
            if (delay <= 0) delay = 1000;
            if (Logger.shouldLog(Log.DEBUG)) {
                Logger.debug("Adding refresh task for asset "+assetid+" and ad "+adid+" with delay "+delay);
            }
            // The job waits until the battery is not low, so it can run well after the delay.
            Constraints constraints = new Constraints.Builder()
                    .setRequiresBatteryNotLow(true)
                    .build();
            final Data inputData = new Data.Builder()
                    .putInt("adid", adid)
                    .putInt("assetid", assetid)
                    .build();

            OneTimeWorkRequest refreshWorkRequest;
            refreshWorkRequest = ((OneTimeWorkRequest.Builder) new OneTimeWorkRequest.Builder(AdPlayRefreshWorker.class)
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                    .setConstraints(constraints)
                    .setInputData(inputData)
                    .addTag("adreset")
                    .addTag(workName))
                    .build();

            // The per-asset name together with REPLACE keeps at most one pending refresh for each
            // asset: scheduling asset 7 twice keeps only the second request.
            scheduler.enqueueUniqueWork(
                    workName,
                    ExistingWorkPolicy.REPLACE,
                    refreshWorkRequest
            );
            return null;
        }
    }

    public static int lastRefreshId = -1;
    // Returns true if the asset id matches the last one seen, otherwise records it
    public static boolean isDuplicateRefresh(int assetid) {
        // Only the most recent id is kept, so ids 5, 5, 7, 5 give false, true, false, false. The
        // static field is not locked.
        if (lastRefreshId == assetid) {
            return true;
        } else {
            lastRefreshId = assetid;
            return false;
        }
    }

    public static void scheduleRefresh(int adId, int assetId, long delay) {
        RefreshScheduleTask s = new RefreshScheduleTask();
        // AsyncTask moves the WorkManager calls off the calling thread.
        s.execute((long) adId, (long) assetId, delay);
    }


    public AdPlayRefreshWorker(Context context, WorkerParameters preferences)
    {
        super(context, preferences);
    }

    @Override
    public Result doWork() {
        if (!adEnabled) return Result.success();

        Result result = Result.failure();
        final Data inputData = getInputData();

        // Missing input gives -1, and the check below then skips the update, so the job ends in
        // failure.
        int adid = inputData.getInt("adid", -1);
        int assetid = inputData.getInt("assetid", -1);
        if (assetid > 0) {
            ContentValues contentValues = new ContentValues();
            // The time comes from the database holder's clock, plus 1000.
            contentValues.put("refreshTime", new DatabaseHolder().getDatabase().currentTimeMillis() + 1000L);
            try {
                Context context = getApplicationContext();
                // Only rows for this asset with inactive=0 are updated; the asset id is bound as a
                // selection argument.
                int rows = context.getContentResolver().update(VastAdContract.VastAd.getContentUri(CommonUtil.getClientPackage(context)), contentValues, "assetid=? AND inactive=0", new String[]{Integer.toString(assetid)});
                // With zero rows the result stays Result.failure() and AdRefreshWorker.rescheduleRefresh
                // is not called.
                if (rows > 0) {
                    result = Result.success();
                    if (Logger.shouldLog(Log.DEBUG)) {
                        Logger.debug("Updating ad refresh time for assetid " + assetid + " to now");
                    }
                    AdRefreshWorker.rescheduleRefresh(context);
                } else {
                    Logger.warn("Update failed on updating refresh time, rows updated: " + rows);
                }
            } catch (Exception e) {
                Logger.warn("Error while updating ad refresh time " + e.getMessage());
                // Any exception, including one thrown by rescheduleRefresh after a successful
                // update, ends the job in failure.
                result = Result.failure();
            }
        }
        return result;
    }
}
