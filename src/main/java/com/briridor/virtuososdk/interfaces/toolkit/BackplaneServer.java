package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import backplane.BackplaneActions;
import com.briridor.common.utility.Logger;
import com.briridor.common.utility.SdkConfig;
import com.briridor.virtuososdk.client.BackplaneException;
import com.briridor.virtuososdk.client.IDownloadDevice;
import com.briridor.virtuososdk.client.IServer;
import com.briridor.virtuososdk.client.IServerSettings;
import com.briridor.virtuososdk.service.VirtuosoService;
import fs.PowerMonitor;

/**
 * Requests are sent as broadcasts to the service receiver, so these calls return before the
 * service acts on them.
 */
public class BackplaneServer implements IServer {
	
	public final PowerMonitor settings;
	public final Context context;
	public final String appPrefix;

	public BackplaneServer(Context context, String appPrefix, PowerMonitor settings) {
		this.context = context;
		this.appPrefix = appPrefix;
		this.settings = settings;
	}

	@Override
	public void unregister() throws BackplaneException {
		// Throws BackplaneException before any broadcast if the device is not registered or the
		// URL or keys are missing.
		checkReady();

		
		// ask the service to deregister from the backplane.
		SdkConfig.BroadcastHelper.sendBroadcastNoExtras(appPrefix + ".virtuoso.intent.action.BACKPLANE_DEREGISTER_REQUEST", VirtuosoService.ServiceMessageReceiver.class);
	}

	@Override
	public IServerSettings getServerSettings() {
		// Returns the same object as getRawSettings, typed as the public settings interface.
		return settings.refresh();
	}
	
	/**
	 * Return the raw settings
	 * @return PowerMonitor interface.
	 */
	public PowerMonitor getRawSettings() {
	    return settings;
	}
	
	/**
	 * Requests the deregistration of another device from the backplane.
	 * The current device must use unregister() instead.
	 */
	@Override
	public void registerDevice(IDownloadDevice device) throws BackplaneException {
		checkReady();
		// The active device is rejected because unregister() handles it.
		if(device.isActive()){
			throw new BackplaneException("To unregister current device use the unregister() api");
		}
		Bundle bundle = new Bundle();
		// The device travels to the service as a Parcelable extra under backplane_device.
		bundle.putParcelable("backplane_device", device);
		SdkConfig.BroadcastHelper.sendBroadcast(appPrefix + ".virtuoso.intent.action.ACTION_DEREGISTER_DEVICE_REQUEST", bundle, VirtuosoService.ServiceMessageReceiver.class);		
	}

	/**
	 * Instructs the SDK to perform a backplane startup.
	 * This is an asynchronous call and will return immediately.
	 * 
	 * 
	 * @param downloadEnabled True if downloads should be enabled during this backplane server startup
	 * @throws BackplaneException if parameters required to register with the backplane are missing, typically
	 * API Keys.
	 */
	public void startupBackplane(boolean downloadEnabled) throws BackplaneException{
		// Unlike checkReady, startup does not require prior registration. Only the URL and both
		// keys must be present.
		if(SdkConfig.getServerUrl()==null){
			throw new BackplaneException("no backplane url");
		}
		if (TextUtils.isEmpty(settings.getApplicationKey()) || TextUtils.isEmpty(settings.getApplicationSecret())) {
			throw new BackplaneException("invalid application keys");
		}
		
		Bundle bundle = new Bundle();
		
		boolean autoRegister = downloadEnabled;
		// The flag is sent as download_enabled together with the user id from settings.
		bundle.putBoolean("download_enabled", autoRegister);
		bundle.putString("user", settings.getUserId());

		SdkConfig.BroadcastHelper.sendBroadcast(appPrefix + ".virtuoso.intent.action.BACKPLANE_STARTUP_REQUEST", bundle, VirtuosoService.ServiceMessageReceiver.class);
	}

	/**
	 * Obtains list of devices known to the backplane for this application
	 * and reports through the provided observer.
	 * This is an asynchronous call and the list of devices will be provided via the observer - if the
	 * observer is provided.
	 * @param devicesObserver Contains nullable reference
	 * @throws BackplaneException containing reason for failure.
	 */
	@Override
	public void observeDevices(final IServerDevicesObserver devicesObserver) throws BackplaneException {
		checkReady();
		// the device listing is fetched on a background thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				IDownloadDevice[] devices;
				try {
					// Runs on its own thread, so observeDevices returns at once. A failed fetch is
					// reported as an empty array, never as null.
					devices = BackplaneActions.getDevices(context);
				} catch (Exception e) {
					Logger.error(BackplaneServer.class.getName(), "caught exception retrieving device listing", e);
					// assign null here so when we attempt to report through the observer below we'll create an empty array instead
					devices = null;
				}
				try {
					// A null observer is allowed. The listing is then fetched and discarded.
					if (devicesObserver != null)
						devicesObserver.onDevicesChanged(devices == null ? new IDownloadDevice[0] : devices);
				} catch(Throwable t) {
					// Exceptions thrown by the observer are logged here and go no further.
					Logger.error(BackplaneServer.class.getName(), "caught exception reporting device listing", t);
				}
			}
		}).start();
	}


    /**
     * Get the last Backplane server contact date.
     * @return The time of the last contact.
     */
    @Override
    public long getLastContact() {
    	return settings.getStatusTimestamp();
	}

	/** Returns the backplane registration status.
	 * @return the registration status; values below 1 mean not registered
     */
    @Override
    public int getStatus() {
    	return settings.getStatus();
	}


	/**
	 * Checks run in this order: registration status, URL, keys. The first failure decides the
	 * message, and a status below 1 counts as not registered.
	 */
	public final void checkReady() throws BackplaneException {
		if (settings.getStatus()<1) {
			throw new BackplaneException("Not registered - called startup method?");
		}

		if(SdkConfig.getServerUrl()==null){
			throw new BackplaneException("no backplane url - called startup method?");
		}
		if (TextUtils.isEmpty(settings.getApplicationKey()) || TextUtils.isEmpty(settings.getApplicationSecret())) {
			throw new BackplaneException("invalid application keys - called startup method?");
		}
	}
	
}
