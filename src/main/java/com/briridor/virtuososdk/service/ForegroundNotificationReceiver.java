package com.briridor.virtuososdk.service;

import android.util.Log;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.briridor.common.utility.SdkConfig.BroadcastHelper;
import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.IForegroundNotificationProvider;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.utility.CommonUtil;

/**
 * Broadcast receiver for Virtuoso service messages.
 * <p>
 *  This abstract class offers the hooks for clients to implement the following methods and receive client messages in their subclass:
 *  
 * <p>{@link #onServiceIntent(Context, Intent)} - this method will be called in a synchronous
 * fashion upon receipt of a notification.
 * <p>{@link #onServiceIntentAsync(Context, Intent)} -  this method will be called in an
 * asynchronous fashion upon receipt of a notification.
 * <p>
 *  
 */
public abstract class ForegroundNotificationReceiver extends BroadcastReceiver {
	/**
	 * Main-looper handler, created on the first SecurityException and reused for every later
	 * delayed failure broadcast.
	 */
	public Handler handler = null;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if(action != null) {
			// Notification-update intents are handled only here and never reach onServiceIntent or
			// onServiceIntentAsync.
			if(action.equals("virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE")) {
				//this is an intent requesting a foreground notification
				Intent reason = intent.getParcelableExtra("com.briridor.virtuoso.ForegroundNotificationReason");
				if(shouldUpdateNotification(context, intent))
					updateServiceNotification(context, reason);
			}
			else {
				
				// Queued through CommonUtil.postOnHandler instead of running here. onServiceIntent
				// below runs directly inside onReceive.
				CommonUtil.postOnHandler(new Runnable() {
					@Override
					public void run() {
						onServiceIntentAsync(context, intent);
					}
				});
				
				onServiceIntent(context, intent);
			}

		}
	}

	/**
	 * A check you can use to determine if the notification should actually be updated.
	 * You can use this to provide your VirtuosoService with one type of notification but have it switch to a simpler
	 * notificaiton under certain conditions. In that case the preferred way to do this is to always return a valid notification
	 * via {@link #createNotification(Context, Intent)} but have the Notification being yielded to vary depending on the state
	 * of any external conditions. Then if you return true in this method, the service will be shown with the new notificaton.
	 * <p>By default this method returns true. 
	 *  
	 * @param context
	 * The context provided to the broadcast receiver.
	 * @param intent
	 * The notificaiton update intent that is requesting the new notification
	 * @return
	 * Return true if the notification should be updated, false otherwise
	 */
	public boolean shouldUpdateNotification(Context context, Intent intent) {
		return true;
	};
	
	/**
	 * Override this method to return a {@link Notification} instance that will be used by the service to create a foreground notification.
	 * The {@link Notification} returned here should be suitable for displaying as a foreground notification.
	 * If null is returned, the notification is not updated.
	 * @param context The context provided to the broadcast receiver.
	 * @param intent The notificaiton update intent that is requesting the new notification
	 * @return
	 * A {@link Notification} instance that will be shown.
	 */
	public abstract Notification createNotification(Context context, Intent intent);
	
	/**
	 * @Deprecated this method no longer returns a value or has any effect
	 * @return
	 * Always null
	 */
	public Class getNotificationProviderClass() {
		Logger.warn("getForegroundServiceNotificationProvider is deprecated. It no longer returns a valid value.");
		return null;
	}
	
	/**
	 * This is a convenience method that works across api versions to start the service.
	 * <p>
	 * On Android S and above the start is delegated to {@link Representation}. Otherwise the service is started
	 * with {@link Context#startService(Intent)} for older api versions or {@link Context#startForegroundService(Intent)}
	 * for Oreo and above.
	 *  
	 * @param context
	 * The context used to start the service.
	 * @param intent
	 * The intent to use that will desribe the service to be created.
	 * @param notification
	 * The notification to show while the service is starting
	 * @return
	 * Returns true if the intent supplied had sufficient information so that the service could be started, false otherwise.
	 */
	public boolean startServiceCompat(Context context, Intent intent, Notification notification) {
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		// On S and above the start goes through Representation. Older versions call
		// startServiceWithNotification directly.
		if(sdkVersion >= android.os.Build.VERSION_CODES.S)
		{
			return (new ForegroundServiceStarter(this)).startService(context, intent, notification);
		}
		return startServiceWithNotification(context, intent, notification);
	}


    /**
     * Adds the canonical name of a notification provider class to the intent.
     * <p>
     * If the class does not implement IForegroundNotificationProvider or has no canonical name, a warning is
     * logged and the intent is left unchanged.
     *
     * @param intent
     * The intent to add the provider class name to.
     * @param provider
     * Subclass of IForegroundNotificationProvider.
     */
    public void putNotificationProviderClass(Intent intent, Class provider) {
        // Only IForegroundNotificationProvider implementations are accepted. Classes without a
        // canonical name, such as anonymous or local classes, are rejected with a warning.
        if(IForegroundNotificationProvider.class.isAssignableFrom(provider)) {
            String canonicalName = provider.getCanonicalName();
            if(canonicalName != null) {
                intent.putExtra("com.briridor.virtuoso.ForegroundNotificationClass", canonicalName);
            } else{
                Logger.warn("Class provided as notification provider does not provide a java canonical name");
            }
        }else {
            Logger.warn("Class provided as notification provider does not implement IForegroundNotificationProvider");
        }
    }
	
	/**
	 * Override this method to implement code that reacts to an Intent in a synchronous fashion.
	 * <p>
	 * Implementations of this method must not do any long running or expensive work, such
	 * as writing to a database. If logic should be performed asynchronously, then consider using
	 * the {@link #onServiceIntentAsync(Context, Intent)} method instead.
	 * <p>
	 * When deciding if you should implement this method, note that there is a very high volume of
	 * intents that the service produces in the course of normal execution, so care should be
	 * taken to not implement commonly occurring messages unintentionally and thus create
	 * a performance penalty.
	 * 
	 * @param context - the application context
	 * @param intent - the broadcast intent
	 */
	public abstract void onServiceIntent(final Context context, final Intent intent);
	
	/**
	 * Override this method to implement code that may react to an Intent in an asynchronous fashion.
	 * <p>
	 * This method is called from a runnable posted through {@link CommonUtil#postOnHandler(Runnable)}.
	 * <p>
	 * When deciding if you should implement this method, note that there is a very high volume of
	 * intents that the service produces in the course of normal execution, so care should be
	 * taken to not implement commonly occurring messages unintentionally and thus create
	 * a performance penalty.
	 * 
	 * @param context
	 * @param intent
	 */
	public abstract void onServiceIntentAsync(final Context context, final Intent intent);

	/**
	 * Always targets VirtuosoService in the caller's own package and replaces any component
	 * already on the intent. Returns false for a null notification on O and above, or on
	 * SecurityException.
	 */
	public boolean startServiceWithNotification(Context context, Intent intent, Notification notification)
	{
		try
		{
			final ComponentName cn = new ComponentName(
					context.getPackageName(),
					VirtuosoService.class.getName());

			intent.setComponent(cn);
			int sdkVersion = android.os.Build.VERSION.SDK_INT;
			// The notification is added even when it is null or the device is below O, so the
			// service can read it through getForegroundNotification.
			putForegroundNotification(notification, intent);
			// Below O, startService is used whether or not a notification exists. On O and above,
			// a notification is required for startForegroundService, and without one the start is
			// refused.
			if(notification == null || sdkVersion < Build.VERSION_CODES.O)
			{
				if(sdkVersion >= Build.VERSION_CODES.O) {
					Logger.error("Not starting service upon request. Notification null: "+(notification == null)+". Please check service starter implementation.");
					return false;
				}
				if(Logger.isLoggable(Log.INFO))
					Logger.info("Start legacy service");
				context.startService(intent);
			}
			else
			{
                if(Logger.isLoggable(Log.INFO))
                    Logger.info("Start foreground service");
				context.startForegroundService(intent);
			}
			if(Logger.isLoggable(Log.INFO))
				Logger.info("ComponentName:PackageName= %s , ComponentName:toString= %s ", cn.getPackageName(), cn.toString());
			return true;
		}
		catch(SecurityException e)
		{
			Logger.error("Download service could not be started due to security exception. Downloads will not progress", e);
			final String message = e.getLocalizedMessage();
			try {
				// The failure broadcast runs on the main thread 1000 ms later and carries the
				// exception's localized message as failure_reason. Errors while scheduling it are
				// ignored, and false is still returned.
				if(handler == null) {
					handler = new Handler(Looper.getMainLooper());
				}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
                    String sPackage = CommonUtil.getClientPackage(context);
                    Bundle extras = new Bundle();
                    extras.putString("failure_reason", message);
                    // Receivers must match this action string exactly, including the client
                    // package prefix.
                    BroadcastHelper.sendBroadcast(sPackage + ".virtuoso.intent.action.SEVICE_STARTUP_FAILED", extras, VirtuosoContentBox.ClientMessageReceiver.class);
				}
			}, 1000);
			}
			catch(Exception e1) {
				//ignore
			}
			return false;
		}
	}

	/** Utility to take the data parcelled into the intent and extract the notification object.
	 * Will return null if no such data exists in the intent
	 * @param intent
	 * @return
	 */
	public static Notification getForegroundNotification(Intent intent) {
		// A null intent gives null instead of throwing.
		if(intent==null)
			return null;
		return intent.getParcelableExtra("com.briridor.virtuoso.ForegroundNotice");
	}

	/** Utility method to add the notification object to an intent.
	 *
	 * @param notification
	 * The notification object
	 * @param intent
	 * The Intent.
	 */
	public void putForegroundNotification(Notification notification, Intent intent) {
		intent.putExtra("com.briridor.virtuoso.ForegroundNotice", notification);
	}

    /**
     * Builds a notification from the subclass and sends it to the service's message receiver. A
     * null notification sends nothing.
     */
    public final void updateServiceNotification(Context context, Intent originaL)
    {
    	if(Logger.isLoggable(Log.INFO))
    		Logger.info("updating service notification");
    	// Sets the class loader so parcelable extras in the original intent can be unparcelled
    	// when createNotification reads them.
    	originaL.setExtrasClassLoader(VirtuosoServiceStarter.class.getClassLoader());
    	// Explicit intent to VirtuosoService.ServiceMessageReceiver, so only that receiver gets
    	// the update.
    	final Intent selfIntent = new Intent(context, VirtuosoService.ServiceMessageReceiver.class);
    	selfIntent.setAction("virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE");
    	Notification notification = createNotification(context, originaL);
    	if(notification != null) {
    		putForegroundNotification(notification, selfIntent);
    		context.sendBroadcast(selfIntent);
    	}
    }

}
