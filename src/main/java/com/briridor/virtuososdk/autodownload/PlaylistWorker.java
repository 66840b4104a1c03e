/*
 * Runs the playlist processor as a WorkManager job that waits for an unmetered network and a
 * battery that is not low. updateStartupFlag picks how to enqueue it: directly in the main or
 * remote process, otherwise through a content URI update. doWork reads the startup flag to choose
 * between refreshing item and queue states and processing pending playlists.
 */
package com.briridor.virtuososdk.autodownload;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.briridor.common.utility.SdkConfig.ProcessUtils;
import com.briridor.common.utility.SdkConfig.ProcessUtils.ProcessType;
import com.briridor.virtuososdk.internal.impl.workmanager.VirtuosoBaseWorker;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.util.concurrent.TimeUnit;

import ads.store.WorkManagerUris;

import cache.Cache;

/**
 * Worker that processes playlists, scheduled through WorkManager.
 */
public class PlaylistWorker  extends VirtuosoBaseWorker {

    public Cache playlistProcessor;
    public boolean enabled;

    /**
     * The processor and the auto-download setting are captured once, when the worker is built.
     */
    public PlaylistWorker(Context context, WorkerParameters params) {
        super(context, params);
        playlistProcessor = CommonUtil.getServiceHelper().getPlaylistProcessor();
        enabled = CommonUtil.getSdkSettings().autoDownloadEnabled;
    }

    public static void enqueue(Context context, boolean startup, boolean fromRemote) {
        Constraints networkRequired = new Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .setRequiredNetworkType(NetworkType.UNMETERED)
                .build();
        Data data = new Data.Builder().putBoolean("startup", startup).build();
        OneTimeWorkRequest playlistWorker = new OneTimeWorkRequest.Builder(PlaylistWorker.class)
                .setConstraints(networkRequired)
                .setInputData(data)
                .addTag("process_playlists")
                .setInitialDelay(5L, TimeUnit.SECONDS)
                .build();
        // With a shared unique name and REPLACE, a newer request cancels a pending one, so the
        // startup flag of the latest call wins.
        if ( fromRemote ) {
            androidx.work.multiprocess.RemoteWorkManager.getInstance(context)
                    .enqueueUniqueWork("process_playlists", ExistingWorkPolicy.REPLACE, playlistWorker);
        } else {
            WorkManager.getInstance(context)
                    .enqueueUniqueWork("process_playlists", ExistingWorkPolicy.REPLACE, playlistWorker);
        }

    }

    /**
     * Set the 'startup' flag via a content URI
     * @param context the context to use for this operation
     * @param flag the value to set the flag to
     */
    public static void updateStartupFlag(Context context, boolean flag) {
        ProcessType pType = ProcessUtils.getProcessType(context);
        switch (pType) {
            case MAIN_PROCESS:
                enqueue(context, flag, false);
                break;
            case REMOTE_PROCESS:
                enqueue(context, flag, true);
                break;
            // Any other process type only sends the flag as a "startup" value through a content
            // URI update, leaving the outcome to that URI's handler.
            default:
                ContentResolver cr = context.getContentResolver();
                ContentValues cv = new ContentValues();
                cv.put("startup", flag);
                cr.update(WorkManagerUris.getPlaylistProcessUri(context), cv, null, null);
        }
    }

    @Override
    public ListenableWorker.Result doWork() {
        // When auto-download is off, the run reports success, so WorkManager does not retry it.
        if (!enabled)
            return ListenableWorker.Result.success();
        // Only requests tagged process_playlists, as each one built by enqueue is, get handled;
        // anything else ends as failure.
        if ( getTags().contains("process_playlists")) {
            boolean startup = getInputData().getBoolean("startup", false);
            // A true flag refreshes item states first, then queue statuses with false; a false
            // flag, the default when the key is missing, processes pending playlists.
            if ( startup ) {
                playlistProcessor.refreshItemStates();
                playlistProcessor.updateQueueStatuses(false);
            } else {
                playlistProcessor.processPendingPlaylists();
            }
        } else {
            return ListenableWorker.Result.failure();
        }
        return ListenableWorker.Result.success();
    }
}
