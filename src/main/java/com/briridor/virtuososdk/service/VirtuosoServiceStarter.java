package com.briridor.virtuososdk.service;

import android.util.Log;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.utility.CommonUtil;

/**
 * The receiver that starts the download service (VirtuosoService) in the foreground.
 * <p>
 * The application declares one subclass in its manifest, receiving
 * {@code virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE} and
 * {@code virtuoso.intent.action.RESTART_SERVICE}. The subclass supplies the foreground
 * notification through {@link #createNotification(Context, Intent)}; the SDK finds it with
 * {@link CommonUtil#getServiceStarterClass(Context)}.
 */
public abstract class VirtuosoServiceStarter extends ForegroundNotificationReceiver {

    /** Asks the service starter of the application to start the download service. */
    public static final String ACTION_START_SERVICE = "virtuoso.intent.action.START_SERVICE";

    public static final String ACTION_RESTART_SERVICE = "virtuoso.intent.action.RESTART_SERVICE";

    public static final String EXTRA_AUTHORITY = "virtuoso.intent.extra.AUTHORITY";

    /**
     * Starts the download service through the service starter declared in the manifest, so that
     * the service comes up with the application's foreground notification. Nothing is started when
     * the application declares no service starter.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Class<? extends VirtuosoServiceStarter> starter = CommonUtil.getServiceStarterClass(context);
        if (starter == null) {
            Logger.error("No VirtuosoServiceStarter declared in the manifest: the download service is not started");
            return;
        }
        Intent intent = new Intent(context, starter);
        intent.setAction(ACTION_START_SERVICE);
        intent.putExtra(EXTRA_AUTHORITY, CommonUtil.getClientPackage(context));
        context.sendBroadcast(intent);
    }

    /**
     * Start and restart requests start the service in the foreground with the notification that
     * the subclass builds for the request.
     */
    @Override
    public void onServiceIntent(Context context, Intent intent) {
        String action = intent.getAction();
        if (!ACTION_START_SERVICE.equals(action) && !ACTION_RESTART_SERVICE.equals(action)) {
            return;
        }
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.debug("Service starter received " + action);
        }
        Intent serviceIntent = new Intent(Common.startServiceAction);
        String authority = intent.getStringExtra(EXTRA_AUTHORITY);
        serviceIntent.putExtra(EXTRA_AUTHORITY,
                authority != null ? authority : CommonUtil.getClientPackage(context));
        Notification notification = createNotification(context, intent);
        if (!startServiceCompat(context, serviceIntent, notification)) {
            Logger.warn("Service starter could not start the download service");
        }
    }

    @Override
    public void onServiceIntentAsync(Context context, Intent intent) {
        // Nothing is done off the receiving thread.
    }
}
