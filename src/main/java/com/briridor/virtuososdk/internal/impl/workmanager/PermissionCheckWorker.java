/*
 * Logs a warning that the permission check ran and reports success; it reads no input data and
 * uses none of the injected stores.
 */
package com.briridor.virtuososdk.internal.impl.workmanager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.briridor.common.utility.Logger;

public class PermissionCheckWorker extends VirtuosoBaseWorker {
    public PermissionCheckWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Logger.warn("Doing permission check work");


        return Result.success();
    }
}
