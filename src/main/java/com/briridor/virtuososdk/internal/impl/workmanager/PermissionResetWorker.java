/*
 * Resets download permission records on the asset queue source, then reschedules background
 * downloading. The input "withFlags" chooses the path: without it, MDA and MAC are reset; with it,
 * the "flags" bit mask picks resetPerm() or individual resets. getForegroundInfoAsync() builds the
 * foreground notification the way DownloadWorker does, under id 101, and adds a start reason to
 * the intent.
 */
package com.briridor.virtuososdk.internal.impl.workmanager;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.work.WorkScheduler;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IForegroundNotificationProvider;
import com.briridor.virtuososdk.utility.CommonUtil;

import androidx.work.ForegroundInfo;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

public class PermissionResetWorker extends VirtuosoBaseWorker {

    /**
     * Null when no provider is available; getForegroundInfoAsync() then defers to the base
     * implementation.
     */
    public IForegroundNotificationProvider notificationProvider;

    public PermissionResetWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        notificationProvider = CommonUtil.getNotificationProvider(getApplicationContext());
    }

    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        ListenableFuture<ForegroundInfo> futureInfo;
        if(notificationProvider == null) {
            Logger.warn("Cannot start downloader service for long running operations. Notification provider is missing.");
            futureInfo = super.getForegroundInfoAsync();
        } else {
            SettableFuture<ForegroundInfo> future = SettableFuture.create();
            CommonUtil.postOnHandler(() -> {
                Intent intent = new Intent();
                intent.setAction(Common.startServiceAction);
                // Unlike DownloadWorker's intent, this one carries a start reason of 1.
                intent.putExtra("notification_start_reason", 1);
                Notification notification = notificationProvider.getForegroundServiceNotification(getApplicationContext(), null, intent);
                ForegroundInfo info;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 10+ also takes a foreground service type; -1 uses the types declared in the manifest.
                    info = new ForegroundInfo(101, notification, -1);
                } else {
                    info = new ForegroundInfo(101, notification);
                }
                future.set(info);
            });

            futureInfo = future;
        }

        return futureInfo;
    }

    @NonNull
    @Override
    public Result doWork() {

        boolean hasFlags = getInputData().getBoolean("withFlags", false);
        Logger.debug("Permission reset worker started with flags " + hasFlags);

        if(!hasFlags) {
            // Without flags only MDA and MAC are reset; MAD is left as is.
            queueStore.getAssetQueueSource().resetMda();
            queueStore.getAssetQueueSource().resetMac();

        } else {
            // A missing "flags" value reads as 0, which passes none of the checks below, so
            // nothing is reset.
            int flags = getInputData().getInt("flags", 0);
                // Nothing is reset unless at least one of 0x80, 0x40, 0x200 or 0x100 is set; for
                // example, 0x7000000 alone resets nothing.
                if( ((flags & 0x80) > 0 )||
                ((flags & 0x40) > 0) ||
                        ((flags & 0x200) > 0) ||
                        ((flags & 0x100) > 0) ) {

                    // All three high bits together lead to the single resetPerm() call; otherwise
                    // each set bit resets its own record, so 0x5000080 passes the gate and resets
                    // only MDA and MAC.
                    if(((flags & 0x1000000) > 0) &&
                            ((flags & 0x2000000) > 0 ) &&
                            ((flags & 0x4000000) > 0)
                    ){
                        Logger.debug("Resetting all permissions");
                        queueStore.getAssetQueueSource().resetPerm();
                    } else {

                        if((flags & 0x1000000) > 0) {
                            Logger.debug("Resetting MDA permissions");
                            queueStore.getAssetQueueSource().resetMda();
                        }

                        if((flags & 0x2000000) > 0) {
                            Logger.debug("Resetting MAD permissions");
                            queueStore.getAssetQueueSource().resetMad();
                        }

                        if((flags & 0x4000000) > 0) {
                            Logger.debug("Resetting MAC permissions");
                            queueStore.getAssetQueueSource().resetMac();
                        }
                    }
                }
        }

        // Runs on every path, including when nothing was reset, before success is reported.
        WorkScheduler scheduler = new WorkScheduler();
        scheduler.scheduleBackgroundDownload();
        return Result.success();
    }
}
