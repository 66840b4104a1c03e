/*
 * Helpers for home-screen widgets: they schedule background refreshes of widget content with
 * WorkManager and wire RemoteViews clicks to broadcasts or deep-link VIEW intents. Both scheduling
 * methods act only when the stored isWidgetAdded flag is true, and they get WorkManager through
 * getWorkManager, whose null result makes scheduling silently do nothing. Periodic and one-time
 * refreshes use different unique work names, so neither replaces the other. All methods are
 * static; INSTANCE is a shared reference some callers use to reach them.
 */
package com.melvato.horizonx.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import kotlin.ResultKt;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import java.util.concurrent.TimeUnit;

import app.viper.core.ActivityLaunchUtilsKt;

import app.widget2.WidgetPreferences;

import kotlin.jvm.internal.Intrinsics;
public final class WidgetUtils {
    public static final WidgetUtils INSTANCE = new WidgetUtils();

    /**
     * Uses the same unique name as enqueueWidgetUpdates; if WorkManager cannot be obtained,
     * nothing is cancelled.
     */
    public static void cancelPeriodicUpdates(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        WorkManager workManager = getWorkManager(context);
        if (workManager != null) {
            workManager.cancelUniqueWork("periodicWidgetsWorker");
        }
    }

    /**
     * Runs CoroutineWidgetWorker every getUpdateIntervalMillis() (30 minutes), letting each run
     * fall within the final part of its period.
     */
    public static void enqueueWidgetUpdates(Context context, WidgetPreferences prefs) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        new StringBuilder("WidgetUtils.enqueueWidgetUpdates  ").append(describePrefs(prefs));
        if (isWidgetAdded(prefs)) {
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            // Periodic update with a 5-minute flex window and linear backoff
            WorkRequest.Builder<PeriodicWorkRequest.Builder, PeriodicWorkRequest> periodicWorkRequestBuilder = new PeriodicWorkRequest.Builder(CoroutineWidgetWorker.class, getUpdateIntervalMillis(), timeUnit, 300000L, timeUnit);
            // A failed run is retried after a delay that grows linearly from 30 minutes with each
            // attempt: 30, then 60, then 90 minutes.
            periodicWorkRequestBuilder.setBackoffCriteria(androidx.work.BackoffPolicy.LINEAR, INSTANCE.getUpdateIntervalMillis(), timeUnit);
            PeriodicWorkRequest periodicWorkRequest = periodicWorkRequestBuilder.build();
            WorkManager workManager = getWorkManager(context);
            if (workManager != null) {
                // KEEP: if periodic work with this name is already enqueued, the existing schedule
                // stays and this request is dropped, so repeated calls, such as one on every boot,
                // do not reset the timer.
                workManager.enqueueUniquePeriodicWork("periodicWidgetsWorker", ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
            }
        }
    }

    public static Intent buildViewIntent(String uriPath) {
        Intrinsics.checkNotNullParameter(uriPath, "uriPath");
        return new Intent("android.intent.action.VIEW", Uri.parse("hgotn://".concat(uriPath)));
    }

    /**
     * 1,800,000 ms is 30 minutes. It serves as both the repeat interval and the initial backoff
     * delay.
     */
    public static long getUpdateIntervalMillis() {
        return 1800000L;
    }

    /**
     * Any Throwable from WorkManager.getInstance is caught and wrapped with
     * ResultKt.createFailure, so callers get null rather than an exception and must check for it.
     */
    public static WorkManager getWorkManager(Context context) {
        Object result;
        try {
            result = cu.k_2.b(WorkManager.getInstance(context));
        } catch (Throwable error) {
            result = cu.k_2.b(ResultKt.createFailure(error));
        }
        cu.k_2.d(result);
        // A failed lookup yields null instead of throwing
        return (WorkManager) (cu.k_2.g(result) ? null : result);
    }

    /**
     * This flag gates both enqueueWidgetUpdates and runSingleUpdate.
     */
    public static boolean isWidgetAdded(WidgetPreferences prefs) {
        return prefs.getBoolean("isWidgetAdded");
    }

    /**
     * Queues one run of CoroutineWidgetWorker for appWidgetId. REPLACE cancels any pending or
     * running one-time update under the same name, so rapid calls collapse into the latest
     * request.
     */
    public static void runSingleUpdate(int appWidgetId, Context context, WidgetPreferences prefs) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(prefs, "prefs");
        new StringBuilder("runWidgetSingleUpdate() called ").append(describePrefs(prefs));
        if (isWidgetAdded(prefs)) {
            WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> oneTimeWorkRequestBuilder = new OneTimeWorkRequest.Builder(CoroutineWidgetWorker.class);
            oneTimeWorkRequestBuilder.setInputData(CoroutineWidgetWorker.Companion.createInputData(appWidgetId, true));
            OneTimeWorkRequest oneTimeWorkRequest = oneTimeWorkRequestBuilder.build();
            WorkManager workManager = getWorkManager(context);
            if (workManager != null) {
                Operation operation = workManager.enqueueUniqueWork("oneTimeWidgetsWorker", ExistingWorkPolicy.REPLACE, oneTimeWorkRequest);
                if (operation != null) {
                    operation.getResult();
                }
            }
        }
    }

    /**
     * Sets the click template for the items of the collection view viewId, so each item click
     * fills in this explicit broadcast to clazz. viewId is also the request code, which gives each
     * view its own PendingIntent.
     */
    public static void setBroadcastTemplate(Context context, kotlin.reflect.KClass<? extends AppWidgetProvider> clazz, RemoteViews remoteViews, int viewId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(remoteViews, "remoteViews");
        Intent intent = new Intent(context, kotlin.jvm.JvmClassMappingKt.getJavaClass(clazz));
        remoteViews.setPendingIntentTemplate(viewId, PendingIntent.getBroadcast(context, viewId, intent, ActivityLaunchUtilsKt.addMutableFlag(134217728)));
    }

    public static void setClickIntent(Context context, RemoteViews remoteViews, int viewId, String uriPath) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(remoteViews, "remoteViews");
        Intrinsics.checkNotNullParameter(uriPath, "uriPath");
        Intent intentBuildViewIntent = buildViewIntent(uriPath);
        remoteViews.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intentBuildViewIntent, ActivityLaunchUtilsKt.addMutableFlag(134217728), ActivityLaunchUtilsKt.createBasicOptions()));
    }

    /**
     * Gives a one-line summary of both flags, e.g. "selfUpdateAllowed: true widgetAdded: false".
     */
    public static String describePrefs(WidgetPreferences prefs) {
        return "selfUpdateAllowed: " + prefs.getBoolean("isWidgetSelfUpdateAllowed") + " widgetAdded: " + prefs.getBoolean("isWidgetAdded");
    }
}
