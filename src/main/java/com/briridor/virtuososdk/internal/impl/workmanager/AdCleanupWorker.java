/*
 * Runs one pass of expired ad content cleanup against the app's content resolver, passing the
 * injected tag, and reports success once cleanExpired() returns.
 */
package com.briridor.virtuososdk.internal.impl.workmanager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.ads.ExpiredContentCleaner;

public class AdCleanupWorker extends VirtuosoBaseWorker {
    public AdCleanupWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        ExpiredContentCleaner cleaner = new ExpiredContentCleaner(getApplicationContext().getContentResolver(), this.tag);
        cleaner.cleanExpired();
        return Result.success();
    }
}
