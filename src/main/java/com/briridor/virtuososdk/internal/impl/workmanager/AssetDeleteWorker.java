/*
 * Deletes stored assets in the background. A non-negative "dbId" removes that one object using the
 * other input values; otherwise the store's bulk remove() runs. An asset matching CommonUtil's
 * marker from under 15 minutes ago is requeued instead of deleted, and a false store result
 * becomes Result.retry().
 */
package com.briridor.virtuososdk.internal.impl.workmanager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.briridor.virtuososdk.utility.CommonUtil;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class AssetDeleteWorker extends VirtuosoBaseWorker {
    public AssetDeleteWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        boolean failed;

        // -1 is the default for a missing key, so an absent id takes the bulk branch.
        int id = getInputData().getInt("dbId", -1);
        if(id >= 0) {
            failed = false;
            Data data = getInputData();

            boolean deDuper = false;
            if(CommonUtil.segmentedFile != null
                    && CommonUtil.segmentedFile.getMimeType().equalsIgnoreCase(data.getString("assetId"))
                    && CommonUtil.timestamp != 0) {

                long now = CommonUtil.getServiceHelper().getClock().getMark();
                // The difference between the clock mark and the stored timestamp is read as
                // seconds: marks 600 apart give 10 minutes, which is under 15, and the requeued
                // copy is delayed 16 - 10 = 6 minutes.
                long diffInMins = TimeUnit.SECONDS.toMinutes(now - CommonUtil.timestamp);
                if(diffInMins < 15) {
                    deDuper = true;
                    Context context = CommonUtil.getServiceHelper().getContext();
                    WorkManager workManager = WorkManager.getInstance(context);
                    OneTimeWorkRequest deleteWorkRequest =
                            new OneTimeWorkRequest.Builder(AssetDeleteWorker.class)
                                    .setInputData(data)
                                    .setInitialDelay(16 - diffInMins, TimeUnit.MINUTES)
                                    .build();
                    // APPEND chains this request after any pending work under the same unique name
                    // rather than replacing it; the current run then reports success without
                    // deleting.
                    workManager.enqueueUniqueWork("VirtuosoDeleteWorker", ExistingWorkPolicy.APPEND, deleteWorkRequest);
                } else {
                    // A marker 15 minutes or older is cleared, so later runs skip this check and
                    // delete at once.
                    CommonUtil.segmentedFile = null;
                    CommonUtil.timestamp = 0;
                }
            }

            if(!deDuper) {
                failed = !assetStore.removeObject(id, data.getString("uuidId"), data.getString("assetId"),
                        data.getString("path"), data.getInt("state", 0));
            }

        } else {
            failed = !assetStore.remove();
        }

        return failed ? Result.retry() : Result.success();
    }
}
