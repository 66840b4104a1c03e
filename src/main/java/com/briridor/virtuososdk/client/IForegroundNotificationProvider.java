package com.briridor.virtuososdk.client;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

/**
 * Supplies the notification that the download service shows while it runs in the foreground.
 * The application names its implementation in the manifest meta-data
 * {@code com.briridor.virtuososdk.notification.provider.impl}; the SDK creates it with the
 * no-argument constructor and calls {@link #initialize(Context)} before use.
 */
public interface IForegroundNotificationProvider {

    /** Called once, before any other method, with the caller's context. */
    void initialize(Context context);

    /** Whether this provider builds a new foreground notification for the given service event. */
    boolean handlesIntent(Context context, Intent intent);

    /**
     * @param asset the asset the event concerns, or null
     * @param intent the service event (its action tells what happened)
     * @return the notification to show in the foreground
     */
    Notification getForegroundServiceNotification(Context context, IAsset asset, Intent intent);

    /** The notification the service currently shows, for the provider to update in place. */
    void setExistingNotificationForReuse(Notification notification);
}
