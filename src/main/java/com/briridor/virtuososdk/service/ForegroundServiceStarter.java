/*
 * Starts VirtuosoService as a foreground service and returns whether the start call was made. The
 * notification is attached to the intent through the ForegroundNotificationReceiver before any
 * start. A SecurityException becomes a delayed broadcast to the client on the main looper; a
 * refused foreground start or a null notification is only logged.
 */
package com.briridor.virtuososdk.service;

import android.util.Log;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.briridor.common.utility.SdkConfig.BroadcastHelper;
import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.utility.CommonUtil;

/**
 * Class for starting the foreground service
 */
public class ForegroundServiceStarter {

    public final ForegroundNotificationReceiver helper;

    public ForegroundServiceStarter(ForegroundNotificationReceiver helper) {
        this.helper = helper;
    }

    /**
     * Attempt to start the foreground service
     */
    public boolean startService(final Context context, Intent intent, Notification notification){
        try {
            // The component is pinned to VirtuosoService inside the calling app's package,
            // whatever component the incoming intent named.
            final ComponentName c = new ComponentName(context.getPackageName(), VirtuosoService.class.getName());
            intent.setComponent(c);
            helper.putForegroundNotification(notification, intent);

            // Without a notification the service is not started and false is returned.
            if (notification != null) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("Start foreground service");
                }

                context.startForegroundService(intent);
                if (Logger.isLoggable(Log.INFO)) 
                    Logger.info("ComponentName:PackageName= %s , ComponentName:toString= %s ", c.getPackageName(), c.toString());
                // true only means startForegroundService returned without throwing; the start
                // itself completes asynchronously.
                return true;
            } else {
                Logger.error("Not starting service upon request. Notification null: " + (notification == null) + ". Please check service starter implementation.");
            }
        } catch (SecurityException e) {
            Logger.error("Download service could not be started due to security exception. Downloads will not progress", e);
            final String reason = e.getLocalizedMessage();
            try {
                // report the failure to the client after a short delay
                if (helper.handler == null) {
                    // Created once on the main looper and kept on the helper, so later failures
                    // reuse it.
                    helper.handler = new Handler(Looper.getMainLooper());
                }
                helper.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String clientId = CommonUtil.getClientPackage(context);
                        Bundle b = new Bundle();
                        b.putString("failure_reason", reason);
                        // The action is the client package plus a fixed suffix, and the exception
                        // message goes under failure_reason; clientId is resolved when the
                        // runnable runs, 1000 ms after the failure.
                        BroadcastHelper.sendBroadcast(clientId + ".virtuoso.intent.action.SEVICE_STARTUP_FAILED", b, VirtuosoContentBox.ClientMessageReceiver.class);
                    }
                }, 1000);
            } catch (Exception ex) {
            }
        } catch (ForegroundServiceStartNotAllowedException e) {
            // Android throws this when the app is not allowed to start a foreground service in its
            // current state; it is only logged, and false is returned.
            Logger.error("Foreground service start not allowed on requested intent: " + intent.getAction() + " error: " + e.getMessage());
        }
        return false;
    }
}
