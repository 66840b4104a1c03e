/*
 * Runs as a thread that queues deletion jobs for content rows created more than a configured
 * number of days ago, but only when the power monitor's status is 1 and auto start is enabled.
 * run() checks both conditions and then calls deleteNonDownloadedFiles(). That method queries the
 * content provider under the given authority and enqueues one WorkScheduler delete job per
 * matching row, always with content state 5. Any exception thrown in run() is logged as a warning,
 * so the thread ends without rethrowing it.
 */
package app.delete;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.briridor.common.utility.Logger;

import fs.DownloadMonitor;
import fs.PowerMonitor;

import app.injection.DatabaseHolder;

import ads.store.ContentColumns;

import app.work.WorkScheduler;

/**
 * Deletes assets that were not downloaded within the configured number of days.
 */
public class AutoDeleteManager extends Thread {

    public final Context appContext;

    public static final String[] PROJECTION_COLUMNS = new String[] {
            "_id",
            "filePath",
            "uuid",
            "assetId",
            "contentState",
            "creationTime"
    };

    public final String authority;
    public PowerMonitor authManager;
    public DownloadMonitor settings;

    /**
     * Create the manager.
     *
     * @param context the application context
     * @param authority the SDK authority.
     */
    public AutoDeleteManager(Context context, String authority,
                             PowerMonitor authManager, DownloadMonitor settings) {
        if(Logger.isLoggable(Log.DEBUG)) {
            Logger.debug("AutoDeleteManager: constructing");
        }
        this.appContext = context.getApplicationContext();
        this.authority = authority;
        this.authManager = authManager;
        this.settings = settings;
    }

    public final void deleteNonDownloadedFiles() {
        if(Logger.isLoggable(Log.INFO))
            Logger.info("Handle Auto Delete");

        ContentResolver contentResolver = appContext.getContentResolver();

        Cursor cursor = null;
        try {
            int oldestEpochDays = settings.getRetryDelay();

            long current_time = new DatabaseHolder().getDatabase().getClock().currentTime();
            // The day count is multiplied by 86400, so the clock is treated as counting seconds.
            // The long literal keeps the product from overflowing int. For example, 7 days at time
            // 1,000,000 gives a cutoff of 1,000,000 − 604,800 = 395,200.
            long time_min = current_time - (oldestEpochDays * 86400L);
            // assets created before the cutoff whose start window has already begun
            cursor = contentResolver.query(ContentColumns.ContentUris2.contentUri(authority),
                    PROJECTION_COLUMNS,
                    "creationTime < ? AND (errorType != 9 AND errorType != 10) AND startWindow < ?",
                    new String[] {String.valueOf(time_min), String.valueOf(current_time)}, null);

            // A null cursor or an empty result skips the loop and only logs that there is nothing
            // to delete.
            if (cursor != null && cursor.getCount() > 0) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info(cursor.getCount() + " non-downloaded files to delete for " + oldestEpochDays + " days");
                }

                if (cursor.moveToFirst()) {
                    int rowIdIndex = cursor.getColumnIndexOrThrow("_id");
                    do {
                        int rowId = cursor.getInt(rowIdIndex);
                        // The variable assetId holds the uuid column and asset holds the assetId
                        // column. They are passed in that order, uuid before assetId.
                        String assetId = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
                        String asset = cursor.getString(cursor.getColumnIndexOrThrow("assetId"));
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
                        // content state 5 reports the removal as a failed download
                        new WorkScheduler(true).enqueueDeleteAsset(rowId, assetId, asset, filePath, 5, false);
                    } while (cursor.moveToNext());
                }
            } else {
                if (Logger.isLoggable(Log.INFO))
                    Logger.info("0 non-downloaded files to delete for " + oldestEpochDays + " days");
            }
        } finally {
            // The cursor is closed in finally, so it is released even if the query or the enqueue
            // loop throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /* Thread.run() implementation */
    @Override
    public void run() {

        if(Logger.isLoggable(Log.INFO))
            Logger.info("AutoDelete scan: Start");
        try {
            int authStatus = authManager.getStatus();
            boolean settingsStatus = settings.isAutoStart();

            // Both conditions must hold. Any other status value, or auto start being off, skips
            // the scan and just logs both values.
            if (authStatus == 1 && settingsStatus == true)
                deleteNonDownloadedFiles();
            else {
                if (Logger.isLoggable(Log.INFO))
                    Logger.info("AuthStatus : " + authStatus + " , AutoDeleteEnabled : " + settingsStatus);
            }
        }
        catch(Exception e)
        {
            // Catching here makes a failing settings read, query or enqueue end the thread with a
            // warning instead of an uncaught exception.
            Logger.warn("AutoDelete Manager encountered an error during run: " + e.getMessage());
        }
        if (Logger.isLoggable(Log.INFO))
            Logger.info("AutoDelete scan: Stop");
    }
}
