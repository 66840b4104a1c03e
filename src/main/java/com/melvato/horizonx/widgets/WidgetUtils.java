package com.melvato.horizonx.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import core.types.l_2;

import e5.e_2;
import e5.f_2;
import e5.n_2;
import e5.q_2;
import e5.u_2;
import e5.w_2;
import e5.y_2;

import java.util.concurrent.TimeUnit;

import app.viper.core.ActivityLaunchUtilsKt;

import app.widget2.WidgetPreferences;

import qu.k_2;

/**
 * Helpers for scheduling widget refresh work and building widget intents, reached through
 * INSTANCE.
 */
public final class WidgetUtils {
    public static final WidgetUtils INSTANCE = new WidgetUtils();

    /**
     * Cancels by the same unique name that enqueueWidgetUpdates uses. Does nothing when
     * getWorkManager returns null.
     */
    public final void cancelPeriodicUpdates(Context context) {
        k_2.f(context, "context");
        w_2 workManager = getWorkManager(context);
        if (workManager != null) {
            workManager.d("periodicWidgetsWorker");
        }
    }

    public final void enqueueWidgetUpdates(Context context, WidgetPreferences prefs) {
        k_2.f(context, "context");
        k_2.f(prefs, "prefs");
        new StringBuilder("WidgetUtils.enqueueWidgetUpdates  ").append(describePrefs(prefs));
        // Nothing is scheduled unless the isWidgetAdded preference is true.
        if (isWidgetAdded(prefs)) {
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            // Periodic update with a 5-minute flex window and linear backoff
            y_2.a_2<q_2.a_2, q_2> periodicWorkRequestBuilder = new q_2.a_2(CoroutineWidgetWorker.class, getUpdateIntervalMillis(), timeUnit, 300000L, timeUnit);
            // The backoff delay reuses the 30-minute update interval.
            periodicWorkRequestBuilder.i(e5.a_2.LINEAR, INSTANCE.getUpdateIntervalMillis(), timeUnit);
            q_2 periodicWorkRequest = periodicWorkRequestBuilder.b();
            w_2 workManager = getWorkManager(context);
            if (workManager != null) {
                // The fixed name periodicWidgetsWorker keeps one schedule per app. KEEP is passed
                // for a repeat enqueue, such as one on every boot.
                workManager.g("periodicWidgetsWorker", e_2.KEEP, periodicWorkRequest);
            }
        }
    }

    public final Intent buildViewIntent(String uriPath) {
        k_2.f(uriPath, "uriPath");
        return new Intent("android.intent.action.VIEW", Uri.parse("hgotn://".concat(uriPath)));
    }

    public final long getUpdateIntervalMillis() {
        // 30 min × 60 s × 1000 ms = 1800000 ms.
        return 1800000L;
    }

    public final w_2 getWorkManager(Context context) {
        Object result;
        // Any Throwable from the lookup is caught, not only exceptions.
        try {
            result = cu.k_2.b(w_2.j(context));
        } catch (Throwable error) {
            result = cu.k_2.b(l_2.a(error));
        }
        cu.k_2.d(result);
        // A failed lookup yields null instead of throwing
        return (w_2) (cu.k_2.g(result) ? null : result);
    }

    public final boolean isWidgetAdded(WidgetPreferences prefs) {
        return prefs.getBoolean("isWidgetAdded");
    }

    public final void runSingleUpdate(int appWidgetId, Context context, WidgetPreferences prefs) {
        k_2.f(context, "context");
        k_2.f(prefs, "prefs");
        new StringBuilder("runWidgetSingleUpdate() called ").append(describePrefs(prefs));
        if (isWidgetAdded(prefs)) {
            // A one-time run whose input data carries appWidgetId and true.
            y_2.a_2<n_2.a_2, n_2> oneTimeWorkRequestBuilder = new n_2.a_2(CoroutineWidgetWorker.class);
            oneTimeWorkRequestBuilder.n(CoroutineWidgetWorker.Companion.createInputData(appWidgetId, true));
            n_2 oneTimeWorkRequest = oneTimeWorkRequestBuilder.b();
            w_2 workManager = getWorkManager(context);
            if (workManager != null) {
                // The name does not include appWidgetId, so single updates for different widgets
                // share one unique name under REPLACE.
                u_2 operation = workManager.a("oneTimeWidgetsWorker", f_2.REPLACE, oneTimeWorkRequest);
                if (operation != null) {
                    operation.a();
                }
            }
        }
    }

    public final void setBroadcastTemplate(Context context, xu.b_2<? extends AppWidgetProvider> clazz, RemoteViews remoteViews, int viewId) {
        k_2.f(context, "context");
        k_2.f(clazz, "clazz");
        k_2.f(remoteViews, "remoteViews");
        Intent intent = new Intent(context, ou.a_2.a(clazz));
        // viewId is the request code, so each view gets its own PendingIntent. The same view and
        // provider class map to the same one.
        remoteViews.setPendingIntentTemplate(viewId, PendingIntent.getBroadcast(context, viewId, intent, ActivityLaunchUtilsKt.addMutableFlag(134217728)));
    }

    public final void setClickIntent(Context context, RemoteViews remoteViews, int viewId, String uriPath) {
        k_2.f(context, "context");
        k_2.f(remoteViews, "remoteViews");
        k_2.f(uriPath, "uriPath");
        Intent intentBuildViewIntent = buildViewIntent(uriPath);
        // The request code is the current time cut to an int, which may be negative. Calls made in
        // different milliseconds get different request codes.
        remoteViews.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intentBuildViewIntent, ActivityLaunchUtilsKt.addMutableFlag(134217728), ActivityLaunchUtilsKt.createBasicOptions()));
    }

    public final String describePrefs(WidgetPreferences prefs) {
        // Example: "selfUpdateAllowed: false widgetAdded: true".
        return "selfUpdateAllowed: " + prefs.getBoolean("isWidgetSelfUpdateAllowed") + " widgetAdded: " + prefs.getBoolean("isWidgetAdded");
    }
}
