/*
 * Groups SDK-wide helpers. PermissionCodec turns permission objects into strings and back, passing
 * JSON responses through unchanged and Base64-encoding everything else through RenditionInfo.
 * ReportManager sends at most one app-launch event per process, using static flags and the event
 * log's recent records to skip duplicates. The path runs reportIfNeeded, then a new thread running
 * checkRecentReport, which sets reportPending and starts a second thread running reportDeviceInfo.
 * That thread clears reportPending when it finishes. Both synchronized methods lock the class, so
 * the second thread waits until checkRecentReport returns.
 */
package com.briridor.virtuososdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;

import events.AppLaunchEventData;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.backplane.data.AssetPermissionResponse;
import com.briridor.virtuososdk.utility.CommonUtil;

import events.EventRecord;

import java.io.Serializable;
import java.util.Collection;

import download.LicenseChecker;

import fs.PowerMonitor;

import sdkbuild.BuildConfig;

import sdkres.SdkStrings;

import serial.RenditionInfo;

import app.download3.DownloadStore;

public final class Common extends LicenseChecker {

    /**
     * Class used for serializing and deserializing data.
     */
    public final static class PermissionCodec
    {
        /**
         * The result is an unchecked cast to the caller's T, so a wrong type only fails with
         * ClassCastException where the caller uses it.
         */
        public final static <T> T deserialize(String data)
        {
            if (data == null) {
                return null;
            }

            // Text starting with '{' is tried as JSON first. If the AssetPermissionResponse
            // constructor rejects it, the failure is logged and the same text falls through to the
            // Base64 path.
            if (data.startsWith("{")) {
                try {
                    return (T) new AssetPermissionResponse(data);
                } catch (IllegalArgumentException e) {
                    Logger.debug("Failed to read asset permission response which appeared to be json: " + e.getMessage());
                }
            }
            // Base64.decode throws IllegalArgumentException on text that is not valid Base64.
            return (T) RenditionInfo.deserialize(Base64.decode(data, Base64.NO_WRAP));
        }

        /**
         * Creates a string representation of a serialized object using Base64 encoding.
         */
        public final static String serialize(Serializable object)
        {
            if (object == null) {
                return null;
            }
            if (object instanceof AssetPermissionResponse) {
                // A response is stored as its raw body, not Base64, so deserialize can rebuild it
                // through its JSON branch when that body begins with '{'.
                return ((AssetPermissionResponse) object).getResponseBody();
            }
            return Base64.encodeToString(RenditionInfo.serialize(object), Base64.NO_WRAP);
        }
    }

    /**
     * Action string used for constructing an explicit Intent to start the SDK service.
     */
    static final public String startServiceAction = "virtuososdk.intent.action.START_VIRTUOSO_SERVICE_" + BuildConfig.SDKVERSION_ID;

    /**
     * Status of a playlist.
     */
    public enum PlaylistStatus {
        ACTIVE,
        AUTODOWNLOAD_CANCELLED,
        ASSET_CREATE_FAILED,
        NO_ASSETS_REMAINING;
    };


    /**
     * Download options for a playlist item.
     */
    public enum PlaylistDownloadOption {
        DOWNLOAD,
        SKIP_TO_NEXT,
        TRY_AGAIN_LATER ,
        CANCEL_DOWNLOADING;
    };

    /**
     * Status of a playlist item.
     */
    public enum PlaylistItemStatus {
        UNINITIALIZED,

        NEXT_ITEM,

        CREATED,

        CREATE_IN_PROCESS,

        CREATE_FAILED,

        NOT_FOUND,

        USER_DELETED,

        AUTODOWNLOAD_CANCELLED;
    };

    /**
     * Class handling reporting events
     */
    public final static class ReportManager
    {
        /**
         * Once true, reportIfNeeded starts no more threads for the life of the process.
         */
        public static boolean reportSent;
        public static boolean sessionStarted;
        /**
         * Set under the class lock by checkRecentReport and cleared by the background thread, so
         * only one report thread is outstanding at a time.
         */
        private static boolean reportPending;

        public static synchronized void reportDeviceInfo(Context context)
        {
            PowerMonitor monitor = CommonUtil.getServiceHelper().getPowerMonitor();
            // With the monitor disabled, the retry count rises at most once per session, and
            // reportSent stops any further attempts.
            if(!monitor.isEnabled())
            {
                if(!sessionStarted){
                    monitor.incrementRetryCount();
                    sessionStarted = true;
                }
                reportSent = true;
                return;
            }
            // With no device id, reportSent stays false, so a later reportIfNeeded call tries
            // again.
            if(TextUtils.isEmpty(monitor.getDeviceId())){
                if(!sessionStarted){
                    monitor.incrementRetryCount();
                    sessionStarted = true;
                }
                return;
            }

            String reportTo = context.getPackageName();
            String app_version;
            try {
                PackageManager manager = context.getApplicationContext().getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
                app_version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                app_version = "unavailable";
            }

            // the SDK date string is in month/day/year order
            String[] vSplit = context.getString(SdkStrings.sdk_date).split("/");
            // The split needs at least three '/'-separated parts and reorders them to
            // year-month-day; fewer parts throw ArrayIndexOutOfBoundsException.
            String sdk_version = String.format("%s-%s-%s",vSplit[2],vSplit[0],vSplit[1]);
            DownloadStore.BuildType tag = LicenseChecker.licensed ? DownloadStore.BuildType.DEBUG : DownloadStore.BuildType.RELEASE;
            String app_name = context.getString(SdkStrings.app_name);
            String kit_name = context.getString(SdkStrings.kit_name);
            int sessionID = monitor.getAttemptCount();
            // Only the first call of the session adds one to the stored attempt count; later calls
            // use it unchanged.
            if(!sessionStarted){
                sessionStarted = true;
                sessionID = sessionID + 1;
            }

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // Dividing by 1,048,576 gives whole megabytes: 3,221,225,472 available bytes become
            // 3072.
            long availableMegs = mi.availMem / 0x100000L;
            long totalMegs = mi.totalMem / 0x100000L;

            // -1 stays in place when storage can't be read, e.g. when getExternalFilesDir returns
            // null and getPath throws; after the division below, both hold megabytes.
            long bytesAvailableAppSpecific = -1;
            long bytesTotalAppSpecific = -1;
            try {
                StatFs stat = new StatFs(context.getExternalFilesDir(null).getPath());
                bytesTotalAppSpecific = ((long)stat.getBlockCountLong() * (long)stat.getBlockSizeLong()) / (0x100000L);
                bytesAvailableAppSpecific = ((long)stat.getAvailableBlocksLong() * (long)stat.getBlockSizeLong()) / (0x100000L);
            }
            catch (Throwable t)
            {
                // just proceeed
            }

            AppLaunchEventData d = new AppLaunchEventData(sessionID,availableMegs,totalMegs,bytesAvailableAppSpecific,bytesTotalAppSpecific);
            CommonUtil.getServiceHelper().getEventLog().insertAsset(reportTo, app_version, tag, sdk_version, kit_name,app_name,d);
            // Set only after the event is inserted; the monitor is then cleared and stamped with
            // the current wall-clock time.
            reportSent = true;
            monitor.clearSettings();
            monitor.setTimeout(System.currentTimeMillis());
        }

        /**
         * The finally block clears reportPending even if reportDeviceInfo throws, so a failed
         * attempt doesn't block later checks.
         */
        public static void reportInBackground(final Context context)
        {
            final Runnable r = new Runnable() {
                public void run() {
                    try {
                        reportDeviceInfo(context);
                    } finally {
                        synchronized (ReportManager.class) {
                            reportPending = false;
                        }
                    }
                }
            };

            new Thread(r).start();
        }

        public static void reportIfNeeded(final Context context)
        {
            final Runnable r = new Runnable() {
                public void run() {
                    checkRecentReport(context);
                }
            };
            // only do if required
            if(!reportSent)
                new Thread(r).start();
        }

        public static synchronized void checkRecentReport(final Context context)
        {
            if(reportPending)
                return;
            // A record counts as recent when its timestamp is at most 60000 below the clock's
            // time: at clock 1,000,000 a record stamped 950,000 passes the 940,000 cutoff and
            // marks the report as sent.
            long noEarlierThan = CommonUtil.getServiceHelper().getClock().getCurrentTime();
            Collection<EventRecord> recent = CommonUtil.getServiceHelper().getEventLog().queryAssetsByType(1);

            for(EventRecord r : recent)
            {
                if(r.getTimestamp() >= (noEarlierThan - 60000))
                {
                    reportSent = true;
                    return;
                }
            }
            // Set before the thread starts, so a second checkRecentReport that runs first returns
            // at once.
            reportPending = true;
            reportInBackground(context);
        }

    }
}
