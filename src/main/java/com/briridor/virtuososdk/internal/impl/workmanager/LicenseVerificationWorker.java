/*
 * Re-checks the license in the background after giving the Monitor from DatabaseHolder a few
 * seconds to start running. A stored status code of 3 triggers LicenseChecker.checkLicense(),
 * whose error code decides whether to retry, force a delayed sync, reactivate and restart
 * downloads, or suspend. Any other status code reports success. The monitor is paused again on
 * every exit once it was obtained.
 */
package com.briridor.virtuososdk.internal.impl.workmanager;

import android.util.Log;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.backplane.ScheduledRequestWorker;

import download.service.Monitor;
import app.injection.DatabaseHolder;
import download.LicenseChecker;
import app.work.WorkScheduler;

public class LicenseVerificationWorker extends VirtuosoBaseWorker {
    public LicenseVerificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Monitor monitor = null;
        try {
            // The default result is Result.failure(). Only codes 10 and 0 and the not-in-error state
            // replace it.
            Result result = Result.failure();
            monitor = new DatabaseHolder().getDatabase();
            monitor.onResume();
            if(!monitor.isRunning()) {
                monitor.getPrevious();
                // Polls at most five times: tryTimes goes 5, 4, … 0 with a one-second sleep each
                // pass, so the wait tops out near five seconds and ends early when isRunning()
                // turns true or the thread is interrupted.
                int tryTimes = 5;
                while(tryTimes > 0) {
                    --tryTimes;
                    try {
                        Thread.sleep(1000);
                        if(monitor.isRunning()) {
                            tryTimes = 0;
                        }
                    } catch (InterruptedException e) {
                        Logger.debug("Interrupt while waiting on trusted clock");
                        tryTimes = 0;
                    }
                }
            }

            // Any status code other than 3 leaves nothing to re-verify, and the worker reports
            // success.
            if(fileStore.getStatusCode() == 3) {
                if(Logger.isLoggable(Log.DEBUG)) Logger.debug("Verifying license due to previous license error");
                LicenseChecker.LicenseError error = LicenseChecker.checkLicense();
                if(error.getCode() == 10){
                    if(Logger.isLoggable(Log.DEBUG)) Logger.debug("License - Same error after waiting for clock [LICENSE_FAIL_NON_TRUSTED_TIME] will reverify");
                    result = Result.retry();
                } else if(error.getCode() == 4) {
                    if(Logger.isLoggable(Log.DEBUG)) Logger.debug("License - no license, forcing a delayed sync");
                    // Code 4 schedules the sync but leaves the result as failure.
                    ScheduledRequestWorker.runSyncNow(appContext, true, 120L);
                } else if(error.getCode() == 0) {
                    if(Logger.isLoggable(Log.DEBUG)) Logger.debug("License verification passed on retry, continue normal operations");
                    // On code 0 the status goes active, background downloading is rescheduled, and
                    // observers of the queue's content URI are notified before success is
                    // returned.
                    fileStore.setStatusActive();
                    WorkScheduler scheduler = new WorkScheduler();
                    scheduler.scheduleBackgroundDownload();
                    appContext.getContentResolver().notifyChange(queueStore.getQueue().getContentUri(), null );
                    result = Result.success();
                } else {
                    // Any code not listed above suspends and keeps the failure result.
                    fileStore.setStatusSuspended();
                    if(Logger.isLoggable(Log.DEBUG)) Logger.debug("License verification failed with error code: " + error.getCode() + ", await next sync");
                }
            } else {
                if(Logger.isLoggable(Log.DEBUG)) Logger.debug("License now ok, no further actions");
                result = Result.success();
            }

            return result;
        } catch (Exception e) {
            Logger.warn("Error in license verification: " + e.getMessage(), e);
        } finally {
            // Also runs on the return path, so each onResume() above is paired with onPause()
            // whenever the monitor was obtained.
            if(monitor != null) monitor.onPause();
        }

        return Result.retry();


    }
}
