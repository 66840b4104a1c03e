/*
 * WorkManager job that delivers stored ad impressions. When ad support is off it succeeds without
 * work. Otherwise a full delivery gives success and a partial one gives retry, so WorkManager runs
 * it again later. An exception gives failure, so that run is not retried.
 */
package com.briridor.virtuososdk.ads;

import android.util.Log;
import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.utility.CommonUtil;

import app.ads.AdImpressionSender;

public class AdImpressionWorker extends Worker {

    /**
     * Read once when the worker object is built, not when doWork runs.
     */
    public boolean adEnabled = CommonUtil.getSdkSettings().adSupportEnabled;

    public AdImpressionWorker(Context context, WorkerParameters preferences)
    {
        super(context, preferences);
    }

    @Override
    public Result doWork() {
        if (!adEnabled) return Result.success();

        // Retry is the default, so any return other than true from deliverAllImpressions leads to
        // another run.
        Result result = Result.retry();
        try {
            Context context = CommonUtil.getAppContext();
            if (Logger.shouldLog(Log.DEBUG)) {
                Logger.debug("Running worker for ad impressions");
            }
            AdImpressionSender sender = new AdImpressionSender(context);
            if (sender.deliverAllImpressions()) {
                result = Result.success();
            }
            if (Logger.shouldLog(Log.DEBUG)) {
                Logger.debug("Completed worker for ad impressions");
            }
        } catch (Exception e) {
            Logger.error("Error in worker for ad impressions: " + e.getMessage());
            result = Result.failure();
        }

        return result;
    }
}
