/*
 * Client-side hub that wires the SDK together inside the host app. The constructor reads the
 * manifest settings, starts the common startup and the background service, and builds the
 * broadcast handler and the queue content observer. resumeSdk and pauseSdk attach and detach the
 * network and power listeners, the broadcast handler and the binding session, so the two calls are
 * meant to alternate. Broadcasts reach ClientMessageReceiver, pass through the shared static
 * systemMessageHandler into ClientMessageReceivedHandler, and each action becomes callbacks on one
 * of five observer lists, each with its own lock. startSdk runs credential and registration
 * startup on a worker thread, and startup observers are told once both the common startup and the
 * service report ready.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.util.Log;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.briridor.common.utility.Logger;
import com.briridor.common.utility.SdkConfig;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.backplane.ScheduledRequestWorker;
import com.briridor.virtuososdk.client.BackplaneException;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IAssetManager;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.INetworkCapabilities;
import com.briridor.virtuososdk.client.IPushRegistrationObserver;
import com.briridor.virtuososdk.client.IServer;
import com.briridor.virtuososdk.client.IService;
import com.briridor.virtuososdk.client.ISettings;
import com.briridor.virtuososdk.client.Observers;
import com.briridor.virtuososdk.internal.impl.AssetListImpl;
import com.briridor.virtuososdk.internal.impl.BroadcastReceiverMessageHandler;
import com.briridor.virtuososdk.internal.impl.EmptyImplementation;
import com.briridor.virtuososdk.internal.impl.SettingsAdapter;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.service.VirtuosoServiceStarter;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.MultiDeleteHelper;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backplane.BackplaneActions;
import connectivity.PowerMonitor.PowerListener;
import connectivity.NetworkMonitor;
import connectivity.NetworkStateSource;
import fs.AssetQueueSource;
import fs.AssetStore;
import fs.DownloadMonitor;
import fs.KeyValueStore;
import fs.PowerMonitor;
import device.DeviceUuidProvider;
import download.LicensingModel;
import download.StartupManager;
import download.service.ManagerAccess;
import download.service.Monitor;
import download.service.StartupListener;
import app.injection.VirtuosoInjector;
import device.BatteryStatus;
import app.download3.DownloadStore;
import resources.SdkStrings;
import storage.TelemetryReporter;
import app.work.WorkScheduler;

/**
 * None of the store, server and monitor fields is assigned in this class; the constructor relies
 * on them right after calling clientRegistry.injectContentBox(this). Several fields are static, so
 * a second instance shares appContext, sdkSession, sdkEnabled and engineStatus with the first.
 */
public class VirtuosoContentBox {
	
	public ClientMessageReceivedHandler messageHandler;
	/**
	 * Static so that ClientMessageReceiver, a static nested class with no reference to any
	 * instance, can route each intent to the handler that registerMessageIntents adds here.
	 */
	public static final BroadcastReceiverMessageHandler systemMessageHandler = new BroadcastReceiverMessageHandler();
	/**
	 * Copied from the manifest's clientHttpServiceEnabled flag in the constructor; initializeSdk
	 * binds the proxy session only while it is true.
	 */
	public static boolean sdkEnabled;
	/**
	 * One binding shared by all instances; initializeSdk creates it lazily and releaseSession
	 * drops it.
	 */
	public static ProxyServiceConnector sdkSession;
	public DownloadMonitor settings;
	public DownloadStore downloadQueue;
	public AssetStore assetStore;
	public BackplaneServer server;
	public KeyValueStore settingsStore;
	public NetworkStateSource powerMonitor;
	public BatteryStatus batteryStatus;
	public Monitor lifecycleController;
	public NetworkMonitor connectivityMonitor;
	public String authority;
	public VirtuosoQueueContentObserver queueObserver;
	
	public VirtuosoInjector clientRegistry;
	/**
	 * Each observer list has its own lock, and most dispatch loops in ClientMessageReceivedHandler
	 * hold the matching lock while calling observers, so add and remove calls wait until that
	 * round finishes.
	 */
	public final Object backplaneLock = new Object();
	public final Object engineLock = new Object();
	public final Object queueLock = new Object();
	public final Object connectivityLock = new Object();
	public final Object startupLock = new Object();
	public static Context appContext;
	/**
	 * Last engine status received through ENGINE_STATUS_UPDATE; it stays -1 until the first such
	 * broadcast arrives.
	 */
	public static int engineStatus = -1;

	/**
	 * Copy-on-write lists let dispatch loops iterate a snapshot, so an observer that unregisters
	 * itself during a callback does not disturb the loop in progress.
	 */
	public List<Observers.IQueueObserver> queueObservers = new CopyOnWriteArrayList<Observers.IQueueObserver>();
	public List<Observers.IEngineObserver> engineObservers = new CopyOnWriteArrayList<Observers.IEngineObserver>();
	public List<Observers.IBackplaneObserver> backplaneObservers = new CopyOnWriteArrayList<Observers.IBackplaneObserver>();
	public List<Observers.IConnectivityObserver> connectivityObservers = new CopyOnWriteArrayList<Observers.IConnectivityObserver>();
	public List<Observers.IStartupObserver> startupObservers = new CopyOnWriteArrayList<>();

	// Power events are ignored.
	public PowerListener powerListener = new PowerListener() {
		@Override
		public void onPowerDisconnected() {}

		@Override
		public void onPowerConnected() {}

		@Override
		public void onBatteryLevelChanged(int percent) {}
	};

	public NetworkMonitor.NetworkListener connectivityListener =  new NetworkMonitor.NetworkListener() {
		// Tracks the last connected state to tell connect events from disconnect events.
		private boolean previousStateConnected = false;
		// Only CONNECTED and DISCONNECTED produce an observer event; other states such as
		// CONNECTING only refresh the foreground flag below. Example: starting disconnected,
		// CONNECTED yields event 0 and sets previousStateConnected, a second CONNECTED yields 2,
		// and a later DISCONNECTED yields 1 and clears the flag.
		@Override
		public void onConnectivityChange(NetworkMonitor.NetworkState networkState, boolean cellUnavailable) {
			NetworkInfo.State state = networkState.getState();
			if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.DISCONNECTED) {
				int type = networkState.getType();
				// Capabilities record whether the active network is mobile, Wi-Fi or VPN, and
				// whether it is both available and connected.
				INetworkCapabilities capabilities = new EngineEventListener(type == ConnectivityManager.TYPE_MOBILE, type == ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_VPN, networkState.isAvailable() && networkState.isConnected());
				// 0 = connected, 1 = disconnected, 2 = update of the current state
				int net_event;
				if (state == NetworkInfo.State.CONNECTED && previousStateConnected || state == NetworkInfo.State.DISCONNECTED && !previousStateConnected) {
					net_event = 2;
				} else if (state == NetworkInfo.State.CONNECTED) {
					previousStateConnected = true;
					net_event = 0;
				} else {
					previousStateConnected = false;
					net_event = 1;
				}
				notifyConnectivityChange(net_event, capabilities);
			}
			// Runs on every state change, even with no observer event: foreground is on only when
			// the network is connected and cellular is not marked unavailable.
			lifecycleController.setForeground(!cellUnavailable && networkState.isConnected());
		}
	};

	public long lastStartTime = 0;

	/**
	 * Synchronized on the class, as releaseSession is, so creating, binding and clearing
	 * sdkSession do not interleave. With sdkEnabled false nothing is bound; with a session already
	 * present, bind is called on it again.
	 */
	public static synchronized void initializeSdk() {
		if (sdkEnabled) {
            if (sdkSession == null) {
                sdkSession = new ProxyServiceConnector();
			}
            sdkSession.bind(appContext);
        }
    }

	/**
	 * Undoes resumeSdk: listeners removed, broadcast handler and queue observer unregistered,
	 * every observer list emptied and the session unbound, so callers must register their
	 * observers again after the next resume. Failures removing the listeners are swallowed so the
	 * later steps still run.
	 */
	public void pauseSdk() {
		try {
			powerMonitor.removeListener(powerListener);
		} catch (Exception e) {
			Logger.warn("Exception on unregister api. Was onResume called?", e);

		}

		try {
			connectivityMonitor.removeListener(connectivityListener);
		} catch (Exception e) {
		}

		unregisterListeners();
		clearObservers();
		releaseSession();
		lifecycleController.onPause();
	}

	/**
	 * Both flags start false and only ever turn true; startup observers are notified once both are
	 * set.
	 */
	public boolean commonReady=false;
	public boolean serviceReady=false;
	/**
	 * CHECK re-evaluates readiness without marking anything, COMMON comes from the common startup
	 * callback, SERVICE from the service-started broadcast.
	 */
	public enum observeStartupFunction {
		CHECK,COMMON,SERVICE
	}

	/**
	 * Decides under startupLock, then posts outside the lock. A repeated COMMON or SERVICE does
	 * not notify again, while CHECK notifies whenever both flags are set. Example: COMMON first
	 * (no notify), then SERVICE (notify); a later addStartupObserver sends CHECK and that new
	 * observer is notified too.
	 */
	public final void markStartupReady(observeStartupFunction function) {
		Logger.debug("Observing startup complete for: " + function.ordinal());
		boolean notify = false;
		synchronized (startupLock) {
			boolean triggerNotification = function == observeStartupFunction.CHECK;
			if (function == observeStartupFunction.COMMON && !commonReady) {
				commonReady = true;
				triggerNotification=true;
			}
			if (function == observeStartupFunction.SERVICE && !serviceReady) {
				serviceReady = true;
				triggerNotification=true;
			}
			if (triggerNotification && commonReady && serviceReady) {
				notify=true;
			}
		}
		if (notify) {
			// Posted instead of called directly so observers always run on the main looper,
			// whatever thread marked startup ready.
			new Handler(Looper.getMainLooper()).post(() -> notifyStartupObservers());
		}
	}

	/**
	 * The key is read before initializeSdk runs, so a null key is still returned as null; the call
	 * only starts binding the session as a side effect.
	 */
	public static String getSdkKey() {
		String key = SdkConfig.getPackageName();
		if (key == null) initializeSdk();
		return key;
	}


	/**
	 * The list is cleared after a complete loop, so notified observers are not called again; an
	 * exception from any observer ends the loop and leaves the list as it was.
	 */
	private void notifyStartupObservers() {
		Logger.debug("Informing registered clients of startup complete");
		try {
			synchronized (startupLock) {
				for (Observers.IStartupObserver observer : startupObservers) {
					observer.startupComplete();
				}
				startupObservers.clear();
			}
		} catch (Exception e) {
			Logger.warn("");
		}
	}

	/**
	 * Does nothing when no session exists; otherwise unbinds from appContext and clears the field
	 * so the next initializeSdk creates a fresh session.
	 */
	public static synchronized void releaseSession() {
		if (sdkSession != null) {
			sdkSession.unbind(appContext);
			sdkSession = null;
		}
	}

	/**
	 * Reports true when no batteryStatus is present; otherwise the answer comes from
	 * CommonUtil.isStorageAvailable for that status.
	 */
	public boolean hasSufficientBattery() {
		if(batteryStatus == null) return true;
		return CommonUtil.isStorageAvailable(batteryStatus);
	}

	public IAssetManager getAssetManager() {
		return assetStore;
	}

	public IServer getServer() {
		return server;
	}

	/**
	 * Builds a new ServiceImpl on each call rather than returning a cached one.
	 */
	public IService getService() {
		return new ServiceImpl(appContext);
	}

	public ISettings getSettings() {
		return settings;
	}

	/**
	 * Passes the result of isSdkEnabled to the network usability check.
	 */
	public boolean isConnectionAllowed() {
		return CommonUtil.NetworkDiagnostics.isNetworkUsable(appContext, isSdkEnabled());
    }

    /**
     * A negative threshold always refuses, zero always allows, and values above 100 are capped at
     * 100. Example: threshold 30 and level 25 gives true while power is connected (25 is at least
     * 10) and false otherwise (30 > 25); threshold 150 with power off needs level 100.
     */
    public boolean hasEnoughStorage() {
        int minStorage = settings.getBatteryThreshold();
        int usableStorage = powerMonitor.getBatteryLevel();
        if (minStorage < 0)
            return false;
        if (minStorage == 0)
            return true;
        // with power connected and at least 10 percent charge the threshold does not apply
        if (powerMonitor.isPowerConnected() && usableStorage >= 10) {
            return true;
        }

        return Math.min(100, minStorage) <= usableStorage;
    }

	/**
	 * The prefixes decide how actions are later parsed: most actions are authority + '.' + name,
	 * the notification actions are authority + '.NAME', and the service-started action becomes
	 * authority + '..action...' because mActionPrefix already ends in a dot. The handler is then
	 * added to the shared dispatcher and the queue URI watched.
	 */
	public final void registerMessageIntents() {
		messageHandler.registerIntent(new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.SETTING_CHANGED"),
				new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.ASSET_EXPIRED"),
				new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.ASSET_DELETED"),
				new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.ENGINE_STATUS_UPDATE"),
				new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.DESTINATION_PATH_CHANGED"),
				new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.SETTINGS_ERROR"),
				new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.ASSET_LICENSE_UPDATE"),
				new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.BACKPLANE_UPDATED"),
				new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE"),
				new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.REMOTE_KILL"),
				new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.DEVICE_UNREGISTRATION"),
				new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.DEVICE_REGISTRATION"),
				new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.BACKPLANE_VALIDATION_COMPLETE"),
				new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.BACKPLANE_DEVICE_NICKNAME_COMPLETE"),
				new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.BACKPLANE_DEVICE_ENABLE_DOWNLOAD_COMPLETE"),
				new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.ACTION_BACKPLANE_DEVICE_UNREGISTERED"),
				new Intent(messageHandler.mAuthority + ".NOTIFICATION_DOWNLOAD_COMPLETE"),
				new Intent(messageHandler.mAuthority + ".NOTIFICATION_DOWNLOAD_START"),
				new Intent(messageHandler.mAuthority + ".NOTIFICATION_DOWNLOAD_UPDATE"),
				new Intent(messageHandler.mAuthority + ".NOTIFICATION_DOWNLOAD_STOPPED"),
				new Intent(messageHandler.mAuthority + ".NOTIFICATION_DOWNLOADS_PAUSED"),
				new Intent(messageHandler.mAuthority + ".NOTIFICATION_MANIFEST_PARSE_FAILED"),
				new Intent(messageHandler.mAuthority + ".PROXY_PORT_UPDATE"),
				new Intent(messageHandler.mActionPrefix + ".action.VIRTUOSO_SERVICE_STARTED"),
				new Intent(messageHandler.mActionPrefix + "virtuoso.intent.action.SEVICE_STARTUP_FAILED"));
		systemMessageHandler.registerMessageHandler(messageHandler);
		queueObserver.register();
	}
	
	/**
	 * A failure to unregister the queue observer, for example when it was never registered, is
	 * only logged so the message handler is still removed.
	 */
	public final void unregisterListeners() {
		try {
		    queueObserver.unregister();
        }catch(Exception e) {
				Logger.warn("Exception on unregister co. Was onResume called?", e);
			}
		systemMessageHandler.unregisterMessageHandler(messageHandler);
	}
	
	/**
	 * Takes each list's own lock so clearing never runs in the middle of a locked dispatch over
	 * that list.
	 */
	public final void clearObservers() {
		synchronized(queueLock) {
			queueObservers.clear();
		}
		synchronized(engineLock) {
			engineObservers.clear();
		}
		synchronized(backplaneLock) {
			backplaneObservers.clear();
		}
		synchronized (connectivityLock) {
			connectivityObservers.clear();
		}
		synchronized (startupLock) {
			startupObservers.clear();
		}
	}

	/**
	 * Applies pending settings before requesting an immediate sync through ScheduledRequestWorker.
	 */
	private void triggerSync() {
       settings.apply();
        ScheduledRequestWorker.syncNow(appContext, false, true, false);
    }

	/**
	 * Pending telemetry is processed and the lifecycle resumed before the listeners are attached
	 * and the broadcast handler registered; initializeSdk then binds the session, and the sync is
	 * posted to a handler rather than run inline.
	 */
	public void resumeSdk() {

		TelemetryReporter.instance.processPending();

        lifecycleController.onResume();
		powerMonitor.addListener(powerListener);
		connectivityMonitor.addListener(connectivityListener);
		((PowerMonitor)server.getServerSettings()).refresh();
		registerMessageIntents();
		// Restart the service if it was last started more than two minutes ago
		if(System.currentTimeMillis() - lastStartTime > 120000L) {
			// Example: with lastStartTime 0, which the SEVICE_STARTUP_FAILED branch sets, the
			// difference always exceeds 120000 ms and the service starts again; a resume 60
			// seconds after construction skips the restart.
			lastStartTime = System.currentTimeMillis();
			VirtuosoServiceStarter.start(appContext);
		}
		initializeSdk();
		CommonUtil.postOnHandler(() -> triggerSync());
	}

	/**
	 * Sets the static appContext first because injection, manifest reading and later callbacks all
	 * use it. Any failure reading the manifest settings is rethrown as a RuntimeException.
	 */
	public VirtuosoContentBox(Context applicationContext) {
        new StringBuilder().append("VirtuosoSDK version: ").append(applicationContext.getString(SdkStrings.sdk_version))
                .append(" build date: ").append(applicationContext.getString(SdkStrings.build_date));
        appContext = applicationContext.getApplicationContext();
		CommonUtil.setAppContext(appContext);
        clientRegistry =  CommonUtil.getDiComponent();
        clientRegistry.injectContentBox(this);
		int featureFlags;
		boolean backplaneDisabled;
		try {
			CommonUtil.SdkManifestConfig manifestConfig = CommonUtil.getSdkSettings();
			sdkEnabled = manifestConfig.clientHttpServiceEnabled;
			// Initial feature flags: bit 0x1 when blockOnErrorEnabled, bit 0x2 added below when
			// the backplane is disabled; the startup callback names bit 0x2 STREAMING_ONLY.
			featureFlags = manifestConfig.blockOnErrorEnabled ? 1 : 0;
			backplaneDisabled = manifestConfig.backplaneDisabled;
		} catch (Exception e) {
			throw new RuntimeException("cannot retrieve authority", e);
		}
		if(backplaneDisabled) featureFlags |= 0x2;

        // authority is not assigned anywhere in this class, so it has to be set by the time this
        // check runs; an empty value aborts construction.
        if (TextUtils.isEmpty(authority)) {
			throw new RuntimeException("cannot retrieve authority. was the metadata for com.briridor.virtuososdk.client.pckg specified in the manifest under application?");
		}

		// Share the SDK settings, factory and asset access with the common code.
		SdkConfig.applySettings(new SettingsAdapter(settings));
		// A factory the host already set is kept; the empty implementation is only a fallback.
		if(SdkConfig.getSdkFactory() == null) {
			SdkConfig.applyFactory(new EmptyImplementation());
		}
		SdkConfig.applyAppSettings(new AssetListImpl(assetStore));
		// Copied to a final local so the anonymous listener can capture it.
		final int startupFeatureFlags = featureFlags;
		// When the common startup finishes, the callback sets the device id, logs the destination
		// path, reconciles the stored feature flags with the manifest ones and marks COMMON ready.
		StartupManager.start(appContext, new StartupListener() {
			@Override
			public void startupComplete() {
				// Setup UUID.
				server.getRawSettings().setDeviceId(DeviceUuidProvider.INSTANCE.getDeviceUuid(appContext));

				String baseDest = settingsStore.getBaseDestPath(appContext, settings);

				if (Logger.isLoggable(Log.DEBUG)) {
					Logger.debug("Base Destination Path set to " + baseDest);
				}
				int NO_FLAGS=0x0;
				int STREAMING_ONLY=0x2;
				int BLOCK_ON_ERROR =0x1;
				// With nothing stored yet, the manifest flags are stored unchanged.
				if(TextUtils.isEmpty(settingsStore.getRegistryValue("sdkfeatureflags"))){
					//flags haven't been set yet
					updateFeatureFlags(startupFeatureFlags);
				}
				else
				{
					String currentFlags = settingsStore.getRegistryValue("sdkfeatureflags");
					int currentFlagsInt =0;
					if(!TextUtils.isEmpty(currentFlags)){
						currentFlagsInt= Integer.parseInt(currentFlags);
					}
					// Equal values need no update. Otherwise requested bits merge with stored
					// ones: newSeenMask removes stored bits that must go, newFlagsMask removes
					// requested bits that must not be set, and stored bits outside 0x1 and 0x2,
					// such as 0x4, are carried over.
					if(currentFlagsInt!=startupFeatureFlags) {
						// Only disable flags when explicitly changing them
						int newFlags = startupFeatureFlags;
						int newSeenMask=NO_FLAGS;
						// stored streaming only flag is dropped if it is no longer requested or bit 0x4 is stored with it
						if (
								((startupFeatureFlags & STREAMING_ONLY) == NO_FLAGS && (currentFlagsInt & STREAMING_ONLY) > NO_FLAGS)
								||
								((currentFlagsInt & STREAMING_ONLY) > NO_FLAGS && (currentFlagsInt & 0x4) > NO_FLAGS)
						){
							newSeenMask|=STREAMING_ONLY;
						}
						// stored block on error flag is dropped if it is no longer requested
						if (((startupFeatureFlags & BLOCK_ON_ERROR) == NO_FLAGS && (currentFlagsInt & BLOCK_ON_ERROR) > NO_FLAGS) )
						{
							newSeenMask|=BLOCK_ON_ERROR;
						}
						// requested streaming only flag is dropped if bit 0x4 is stored
						int newFlagsMask=NO_FLAGS;
						if ((startupFeatureFlags & STREAMING_ONLY) > NO_FLAGS && (currentFlagsInt & 0x4) > NO_FLAGS)
						{
							newFlagsMask=STREAMING_ONLY;
						}
						// Examples: stored 3, requested 1 gives 1 | (3 & ~2) = 1; stored 6,
						// requested 2 gives (2 & ~2) | (6 & ~2) = 4; stored 2, requested 3 gives 3
						// | 2 = 3.
						updateFeatureFlags(newFlags&~newFlagsMask | currentFlagsInt &~ newSeenMask);
					}
				}
				// COMMON is marked whether or not flags changed, so startup readiness depends only
				// on this callback and the service-started broadcast.
				markStartupReady(observeStartupFunction.COMMON);
			}
		});

		if (Logger.isLoggable(Log.DEBUG)) {
			ComponentName comp = new ComponentName(appContext, VirtuosoService.class);
			Logger.debug(
					"Component Logging");
			Logger.debug(
					"Component CN "+comp.getClassName());
			Logger.debug(
					"Component PN "+comp.getPackageName());
			Logger.debug(
					"Component SCN "+comp.getShortClassName());
		}
		// The service starts right away and the time is recorded so resumeSdk skips another start
		// within the next two minutes.
		VirtuosoServiceStarter.start(appContext);
		lastStartTime = System.currentTimeMillis();

		// Built after authority is known because the handler derives both action prefixes from it;
		// registration waits for resumeSdk.
		messageHandler = new ClientMessageReceivedHandler(authority);
		// Queue change notifications are delivered on the main thread
		Handler h = new Handler(Looper.getMainLooper());
		queueObserver = new VirtuosoQueueContentObserver(h);

		// The report check runs once, 15 seconds after construction, on the main looper.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				Common.ReportManager.reportIfNeeded(applicationContext.getApplicationContext());
			}
		}, 15 * 1000 );
		// Announces that the SDK object exists, using an action name built from the app's package
		// name.
		SdkConfig.BroadcastHelper.sendBroadcastNoExtras(appContext.getPackageName() + ".action.VIRTUOSO_STARTED");
	}

	/**
	 * Stores the flags as a decimal string under sdkfeatureflags, then changes the server's debug
	 * mode only when its current state, taken as the inverse of isEnabled, disagrees with bit 0x2.
	 * Debug mode goes off when bit 0x2 is set, or when bit 0x1 is set and the manifest still
	 * enables block on error; otherwise it goes on.
	 */
	public final void updateFeatureFlags(int newFlags ) {
		settingsStore.setRegistryValue("sdkfeatureflags", newFlags+"");
		boolean internalSetting = !server.getRawSettings().isEnabled();
		boolean set =((newFlags & 0x2) == 0x2);
		if(internalSetting != set){
			//set the new settings if they are different.
			// streaming mode also stays on while the stored block and wait mode is active.
			if(set || ((newFlags & 0x1) != 0 && CommonUtil.getSdkSettings().blockOnErrorEnabled) ){
				server.getRawSettings().setDebugMode(false);
			}
			else {
				server.getRawSettings().setDebugMode(true);
			}
		}
	}




	/**
	 * Runs on the worker thread from startSdk and may block for up to three seconds on the
	 * download flush. It settles resetServer (wipe settings and downloads because ids or user
	 * changed) and storeIds (persist the new public and private ids), then hands the credentials
	 * to the server.
	 */
	private void performStartup(String publicId, String privateId, String userId, String deviceId, IPushRegistrationObserver registrationObserver){
		int existingRegistrationState = server.getStatus();
		String existingUserId = server.getRawSettings().getUserId();

		SdkConfig.Delegate.ManifestHelper manifestHelper = SdkConfig.delegate.getManifestHelper();
		if(manifestHelper!=null){
			if (TextUtils.isEmpty(manifestHelper.getServerUrl())) Logger.warn("No backplane server URL in the manifest");
		}

		boolean saveIds = false;
		boolean resetServer;
		boolean storeIds;
		boolean fullStartup;
		// Non-zero status compares the ids with those in the server settings. Status 4 first
		// resets those settings and may remove every license; the ids are read before that reset
		// so the comparison still sees them.
		if (existingRegistrationState != 0) {
            String previous_public_id = server.getRawSettings().getApplicationKey();
            String previous_private_id = server.getRawSettings().getApplicationSecret();
            if (existingRegistrationState == 4) {
                server.getRawSettings().resetSettings();
				if (LicensingModel.getInstance().getDeviceRemovalReleases() != 0) {
					com.briridor.virtuososdk.client.drm.ILicenseManager licenses = CommonUtil.getLicenseManager(appContext); if (licenses != null) licenses.removeAllLicenses(appContext);
				}
				fullStartup = true;
            } else {
				fullStartup = false;
			}

            // A stored id that is now empty or different forces a reset; an empty stored id never
            // does. Example: stored public A and new public B set both resetServer and storeIds.
            resetServer = !TextUtils.isEmpty(previous_public_id) && (TextUtils.isEmpty(publicId) || !publicId.equals(previous_public_id));
			storeIds = resetServer;
            if (!TextUtils.isEmpty(previous_private_id) && (TextUtils.isEmpty(privateId) || !privateId.equals(previous_private_id))) {
				resetServer = true;
				storeIds = true;
            }
		} else {
            // Status 0 compares with the pair last saved under lpublic and lprivate. With neither
            // saved, the ids are only stored. Example: saved A/B with new A/B leaves both false;
            // new A2/B sets both true; a differing private id always sets both.
            String previous_public_id = settingsStore.getRegistryValue("lpublic");
            String previous_private_id = settingsStore.getRegistryValue("lprivate");
            if (TextUtils.isEmpty(previous_public_id) && TextUtils.isEmpty(previous_private_id)) {
				resetServer = false;
				storeIds = true;
			} else {
                resetServer = !(!TextUtils.isEmpty(publicId) && publicId.equals(previous_public_id));
                if (!TextUtils.isEmpty(privateId) && privateId.equals(previous_private_id)) {
					storeIds = resetServer;
				} else {
					resetServer = true;
					storeIds = true;
				}
			}
			fullStartup = true;
		}

		// A changed or emptied user id also forces a reset, but does not by itself cause the ids
		// to be stored.
		if (!TextUtils.isEmpty(existingUserId) && (TextUtils.isEmpty(userId) || !userId.equals(existingUserId))) {
			resetServer = true;
		}

        // Status 1 with nothing changed returns without touching the server or the registration
        // observer.
        if (existingRegistrationState == 1 &&
                !resetServer) {
            return; 
        }
	    // Clears cell quota and sync stamps, flushes downloads and waits for the flush to finish,
	    // uploads log events, resets the server settings to status -2 and empties the download
	    // queue, then forces a full startup.
	    if (resetServer){
	        settingsStore.setRegistryValue("cell_quota_used", "0");
            settingsStore.setRegistryValue("lsync", null); settingsStore.setRegistryValue("lsyncfail", null);
            final Object deleteWait = new Object();
            Handler handler = new Handler(Looper.getMainLooper());
            // Every onChange overload funnels into onChange(boolean, Uri), which wakes the waiting
            // thread.
            ContentObserver observer = new ContentObserver(handler) {

                @Override
                public void onChange(boolean selfChange, Uri uri, int flags) {
                    onChange(selfChange, null);
                }

                @Override
                public void onChange(boolean selfChange, Collection<Uri> uris, int flags) {
                    onChange(selfChange, null);
                }

                @Override
                public boolean deliverSelfNotifications() {
                    return super.deliverSelfNotifications();
                }

                @Override
                public void onChange(boolean selfChange) {
                    onChange(selfChange, null);
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    synchronized (deleteWait) {
                        deleteWait.notify();
                    }
                }
            };
            // Registered before flushDownloads so a completion signalled during the flush is
            // observed.
            appContext.getContentResolver().registerContentObserver(Uri.parse("content://"+authority+"/downloads/flush_complete"), true, observer);
            assetStore.flushDownloads(true, false);
            // The wait ends on the observer's notify or after 3000 ms, whichever comes first;
            // since the observer's handler is on the main looper, the notify can only cut the wait
            // short when this runs on another thread, as it does from startSdk.
            synchronized (deleteWait) {
                try {
                    deleteWait.wait(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            appContext.getContentResolver().unregisterContentObserver(observer);
            BackplaneActions.uploadLogEvents(appContext);
            server.getRawSettings().resetSettings();
            server.getRawSettings().setStatus(-2);
			downloadQueue.clearAll();
			fullStartup = true;
		}
		// Credentials are set on every path that reaches here, reset or not.
		server.getRawSettings().setCredentials(deviceId, userId, privateId, publicId);
        try {
			// storeIds becomes saveIds only if startup does not throw, so a failed start leaves
			// the previously saved ids for the next comparison.
			server.startupBackplane(fullStartup);
			saveIds = storeIds;
		} catch (BackplaneException e) {
			Logger.error("Exception on Start", e);
		}
		if (saveIds) {
            settingsStore.setRegistryValue("lprivate", privateId);
            settingsStore.setRegistryValue("lpublic", publicId);
        }
		// The registration observer is registered after the backplane start attempt, even when
		// that attempt threw.
		if (registrationObserver != null) {
		    ManagerAccess.getManager(appContext).register(registrationObserver);
        }
    }

	/**
	 * Validates the user id on the caller's thread, then runs performStartup on a new thread; each
	 * call starts its own thread.
	 */
	public void startSdk(final String userId, final String deviceId, final String publicId, final String privateId, final IPushRegistrationObserver registrationObserver) {
		if (TextUtils.isEmpty(userId)) {
			throw new IllegalArgumentException("Startup requires a user id");
		}
		new Thread(() -> performStartup(publicId, privateId, userId, deviceId, registrationObserver)).start();
	}

	/**
	 * reason 0 maps to onAvailable, 1 to onLost, 2 to onCapabilitiesChanged; any other value calls
	 * nothing. Observers run on the caller's thread while connectivityLock is held.
	 */
	public void notifyConnectivityChange(int reason, INetworkCapabilities connectivityManager) {
		synchronized(connectivityLock) {
			for(Observers.IConnectivityObserver yenta : connectivityObservers) {
				switch (reason) {
					case 0:
						yenta.onAvailable(connectivityManager);
						break;
					case 1:
						yenta.onLost(connectivityManager);
						break;
					case 2:
						yenta.onCapabilitiesChanged(connectivityManager);
						break;
					default:
						break;
				}
			}
		}
	}
	/**
	 * The result comes straight from CommonUtil.isCellQuotaExceeded for the current settings and
	 * store; isConnectionAllowed passes it on.
	 */
	public boolean isSdkEnabled() {
		return CommonUtil.isCellQuotaExceeded(settings, settingsStore);
	}
	
	/**
	 * Cell quota used so far, read from the settings store and converted from bytes to megabytes.
	 */
	public double getStorageSize() {
		return CommonUtil.bytesToMegabytes(CommonUtil.getCellQuotaUsed(settingsStore));
	}
    
    /**
     * -1.0 signals that no batteryStatus is present; otherwise the status is refreshed before
     * reading so the value is current.
     */
    public double getFreeSpace() {
        if (batteryStatus == null) return -1.0;
        batteryStatus.refresh();
        return CommonUtil.bytesToMegabytes(batteryStatus.getAvailableBytes());
    }
    
    /**
     * Same -1.0 rule as getFreeSpace; the level read here goes through the same bytes-to-megabytes
     * conversion.
     */
    public double getBatteryLevel() {
		if(batteryStatus == null) return -1.0;
		batteryStatus.refresh();
    	return CommonUtil.bytesToMegabytes(batteryStatus.getLevel());
    }


	/**
	 * The checks are independent, so one object implementing several observer interfaces lands in
	 * every matching list.
	 */
	public void registerObserver(Observers.IObserver observer) {
		if (observer instanceof Observers.IQueueObserver) addQueueObserver((Observers.IQueueObserver)observer);
		if (observer instanceof Observers.IEngineObserver) addEngineObserver((Observers.IEngineObserver)observer);
		if (observer instanceof Observers.IBackplaneObserver) addBackplaneObserver((Observers.IBackplaneObserver)observer);
		if (observer instanceof Observers.IConnectivityObserver) addConnectivityObserver((Observers.IConnectivityObserver) observer);
		if (observer instanceof Observers.IStartupObserver) addStartupObserver((Observers.IStartupObserver) observer);
	}
	
	/**
	 * Mirrors registerObserver, removing the object from each list whose interface it implements.
	 */
	public void unregisterObserver(Observers.IObserver observer) {
		if (observer instanceof Observers.IQueueObserver) removeQueueObserver((Observers.IQueueObserver)observer);
		if (observer instanceof Observers.IEngineObserver) removeEngineObserver((Observers.IEngineObserver)observer);
		if (observer instanceof Observers.IBackplaneObserver) removeBackplaneObserver((Observers.IBackplaneObserver)observer);
		if (observer instanceof Observers.IConnectivityObserver) removeConnectivityObserver((Observers.IConnectivityObserver) observer);
		if (observer instanceof Observers.IStartupObserver) removeStartupObserver((Observers.IStartupObserver) observer);
	}
	
	/**
	 * Null is ignored and an observer already present is not added twice, so repeated registration
	 * still yields one callback per event; the other add methods follow the same rule.
	 */
	public final void addQueueObserver(Observers.IQueueObserver observer) {
		if (observer == null) return;
		synchronized (queueLock) {
			if (!queueObservers.contains(observer)) queueObservers.add(observer);
		}
	}
	
	public final void removeQueueObserver(Observers.IQueueObserver observer) {
		if (observer == null) return;
		synchronized (queueLock) {
			queueObservers.remove(observer);
		}
	}
	
	public final void addEngineObserver(Observers.IEngineObserver observer) {
		if (observer == null) return;
		synchronized (engineLock) {
			if (!engineObservers.contains(observer)) engineObservers.add(observer);
		}
	}
	
	public final void removeEngineObserver(Observers.IEngineObserver observer) {
		if (observer == null) return;
		synchronized (engineLock) {
			engineObservers.remove(observer);
		}
	}
	
	public final void addBackplaneObserver(Observers.IBackplaneObserver observer) {
		if (observer == null) return;
		synchronized (backplaneLock) {
			if (!backplaneObservers.contains(observer)) backplaneObservers.add(observer);
		}
	}
	
	public final void removeBackplaneObserver(Observers.IBackplaneObserver observer)
	{
		if (observer == null) return;
		synchronized(backplaneLock) {
			backplaneObservers.remove(observer);
		}
	}

	public final void addConnectivityObserver(Observers.IConnectivityObserver observer) {
		if (observer == null) return;
		synchronized(connectivityLock) {
			if (!connectivityObservers.contains(observer)) connectivityObservers.add(observer);
		}
	}

	public final void removeConnectivityObserver(Observers.IConnectivityObserver observer)
	{
		if (observer == null) return;
		synchronized(connectivityLock) {
			connectivityObservers.remove(observer);
		}
	}

	/**
	 * A new startup observer triggers a CHECK, so one added after startup already finished is
	 * still notified on the main thread; markStartupReady re-enters startupLock, which Java
	 * monitors allow.
	 */
	public final void addStartupObserver(Observers.IStartupObserver observer) {
		if (observer == null) return;
		synchronized (startupLock) {
			if (!startupObservers.contains(observer)) {
				startupObservers.add(observer);
				markStartupReady(observeStartupFunction.CHECK);
			}
		}
	}

	public final void removeStartupObserver(Observers.IStartupObserver observer) {
		if (observer == null) return;
		synchronized (startupLock) {
			startupObservers.remove(observer);
		}
	}
	
	/**
	 * Turns any change under the queue content URI, descendants included, into engineUpdatedQueue
	 * calls on every queue observer, delivered through the handler given at construction.
	 */
	public class VirtuosoQueueContentObserver extends ContentObserver
	{
		public VirtuosoQueueContentObserver(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange)
		{
			// Delegates so both overloads share the single dispatch below.
			onChange(selfChange, null);
		}
		
		@Override
		public void onChange(boolean selfChange, Uri uri)
		{
			synchronized(queueLock) {
				for(Observers.IQueueObserver yenta : queueObservers) {
					yenta.engineUpdatedQueue();
				}
			}
		}
		
		public void register()
		{
			// Requires assetStore's queue to be an AssetQueueSource, otherwise the cast throws.
			appContext.getContentResolver().registerContentObserver(((AssetQueueSource)assetStore.getQueue()).getContentUri(), true, this);
		}
		
		public void unregister()
		{
			appContext.getContentResolver().unregisterContentObserver(this);
		}
	}
	
	/**
	 * Parses broadcasts sent under this app's authority and turns each action into observer
	 * callbacks; unmatched suffixes are only logged.
	 */
	public final class ClientMessageReceivedHandler extends BroadcastReceiverMessageHandler.BaseBroadcastHandler {
		public final String mActionPrefix;
		public final String mAuthority;
		
		public ClientMessageReceivedHandler(String auth) {
			super(appContext, ClientMessageReceiver.class);
			// mActionPrefix ends with a dot; notification actions are parsed against mAuthority
			// instead, so their suffix keeps the leading dot.
			mActionPrefix = auth + ".";
			mAuthority = auth;
		}

		@Override
		public void handleMessage(Context context, Intent intent) {
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				if (Logger.isLoggable(Log.DEBUG)) {
					Logger.debug(ClientMessageReceivedHandler.class.getName(), "no action");
				}
				return;
			}

            String action = intent.getAction();

            // Anything not under this app's authority is rejected, so such broadcasts never reach
            // observers.
            if (!action.startsWith(mActionPrefix)) {
                Logger.error(ClientMessageReceivedHandler.class.getName(), "invalid broadcast received");
                return;
            }
	        Bundle extras = intent.getExtras();
	        // Missing extras become an empty bundle so the later getInt and getString calls return
	        // defaults instead of failing.
	        if (extras== null) extras= new Bundle();
			String suffix =null;

			boolean hasReason=false;
			int stopReason =0;
	        // Example with authority x: x.NOTIFICATION_DOWNLOAD_START gives suffix
	        // .NOTIFICATION_DOWNLOAD_START, x.virtuoso.intent.action.SETTING_CHANGED gives
	        // virtuoso.intent.action.SETTING_CHANGED, and x..action.VIRTUOSO_SERVICE_STARTED gives
	        // .action.VIRTUOSO_SERVICE_STARTED. The stop reason is read only for this group.
	        if( action.endsWith(".NOTIFICATION_DOWNLOAD_COMPLETE") ||
					action.endsWith(".NOTIFICATION_DOWNLOAD_START") ||
					action.endsWith(".NOTIFICATION_DOWNLOAD_UPDATE") ||
					action.endsWith(".NOTIFICATION_DOWNLOAD_STOPPED")||
					action.endsWith(".NOTIFICATION_DOWNLOADS_PAUSED")||
					action.endsWith(".NOTIFICATION_MANIFEST_PARSE_FAILED") ||
					action.endsWith(".PROXY_PORT_UPDATE")){

	        	if(extras.containsKey("notification_download_stop_reason")) {
					stopReason =  extras.getInt("notification_download_stop_reason");
					hasReason =true;
				}
	        	suffix = action.substring(mAuthority.length());
			}
			else suffix = action.substring(mActionPrefix.length());
	        
            if (suffix.equals("virtuoso.intent.action.SETTING_CHANGED")) {
            	int flags = extras.getInt("flags");
                // A zero or missing flags value produces no callback.
                if (flags > 0) {
					synchronized (engineLock) {
						for (Observers.IEngineObserver yenta : engineObservers) {
							yenta.settingChanged(flags);
						}
					}
				}
            } else if (suffix.equals("virtuoso.intent.action.SETTINGS_ERROR")) {
            	int flags = extras.getInt("flags");
                if (flags > 0) {
                	synchronized(engineLock) {
                		for (Observers.IEngineObserver yenta : engineObservers) {
                			yenta.settingsError(flags);
                		}
                	}
                }
            } else if (suffix.equals("virtuoso.intent.action.DESTINATION_PATH_CHANGED")) {
            	// Only re-reads and logs the destination path; no observer is called.
            	String path = settingsStore.getBaseDestPath(appContext, settings);
            	if (Logger.isLoggable(Log.DEBUG)) {
        			Logger.debug("Base Destination Path set to " + path);
        		}
			
            } else if (suffix.equals("virtuoso.intent.action.BACKPLANE_UPDATED")) {
            	int flags = extras.getInt("flags");
                // Forwards only when one of the low eight bits, 0x1 to 0x80, is set. Example:
                // 0x100 alone is positive but dropped; 0x101 is forwarded with the full value.
                if (flags > 0 && (
                	(flags & 0x20) > 0 ||
                	(flags & 0x8) > 0 ||
                	(flags & 0x4) > 0 ||
                	(flags & 0x2) > 0 ||
                	(flags & 0x1) > 0 ||
                	(flags & 0x80) > 0 ||
                	(flags & 0x40) > 0 ||
                	(flags & 0x10) > 0
               )) {
                	synchronized (engineLock) {
                		for (Observers.IEngineObserver yenta : engineObservers) {
                			yenta.backplaneSettingChanged(extras.getInt("flags"));
                		}
                	}
                }
            } else if (suffix.equals("virtuoso.intent.action.ASSET_DELETED")) {
            	synchronized (engineLock) {
					String assetId = extras.getString("assetId");
					String assetUuid = extras.getString("uuid");

					// A completed multi-delete reports the resolved asset id with no second id; a
					// plain delete reports the uuid and the asset id from the intent; any other
					// status sends nothing.
					MultiDeleteHelper.MultiDeleteResult assetInfo = MultiDeleteHelper.resolveMultiDelete(context, assetUuid);
					switch (assetInfo.status) {
						case MULTIDELETE_COMPLETE:
							for (Observers.IEngineObserver yenta : engineObservers) {
								yenta.assetDeleted(assetInfo.assetId, null);
							}
							break;
						case ASSET_ID_NOT_MULTIDELETE:
						case NO_PENDING_MULTIDELETES:
							for (Observers.IEngineObserver yenta : engineObservers) {
								yenta.assetDeleted(assetUuid, assetId);
							}
							break;
						default:
							break;
					}
				}
            } else if (suffix.equals("virtuoso.intent.action.ASSET_EXPIRED")) {
                synchronized (engineLock) {
                	IIdentifier asset = null;
                	// The asset is looked up by _id when that extra is present, otherwise taken
                	// from the parcelable extra; no asset means no callback.
                	if(extras.containsKey("_id"))
                		asset = assetStore.get(extras.getInt("_id"));
                	else
                		asset = extras.getParcelable("notification_file");
                	
                	if(asset != null) {
						for (Observers.IEngineObserver yenta : engineObservers) {
							yenta.assetExpired(asset);
						}
					}
                }
            } else if (suffix.equals("virtuoso.intent.action.ASSET_LICENSE_UPDATE")) {
            	IIdentifier asset = null;
            	if(extras.containsKey("_id"))
            		asset = assetStore.get(extras.getInt("_id"));
            	else
            		asset = extras.getParcelable("notification_file");
            	// did_fail defaults to false when absent. Each observer call is wrapped so one
            	// throwing observer does not stop the rest.
            	boolean didFail = extras.getBoolean("did_fail");
            	if(asset != null ) {
            		synchronized(engineLock) {
						for (Observers.IEngineObserver yenta : engineObservers) {
							try {
								yenta.assetLicenseRetrieved(asset, didFail);
							} catch (Exception e) {
								if (Logger.isLoggable(Log.DEBUG)) {
									Logger.debug("Exception thrown in EngineObserver::assetLicenseRetrieved " + e.getMessage());
								}
							}
						}
					}
            	}
            	
            }
            
            else if (suffix.equals(".NOTIFICATION_DOWNLOAD_COMPLETE")) {

                // A missing extra leaves asset null, and it is passed to observers as is.
                IAsset asset =  extras.getParcelable("notification_file");
                
                synchronized (queueLock) {
					for (Observers.IQueueObserver yenta : queueObservers) {
						yenta.engineCompletedDownloadingAsset(asset);
					}
				}
            } else if (suffix.equals(".NOTIFICATION_DOWNLOAD_START")) {
                
                IAsset asset = extras.getParcelable("notification_file");
                
                synchronized (queueLock) {
                	for (Observers.IQueueObserver yenta : queueObservers) {
                		yenta.engineStartedDownloadingAsset(asset);
        			}
                }
            } else if (suffix.equals(".NOTIFICATION_DOWNLOAD_STOPPED")) {
                IAsset asset = extras.getParcelable("notification_file");

                if (asset != null) {
					// Only the listed stop reasons are reported as errors; a stop with no reason
					// extra, or any other code, sends nothing.
					if(hasReason && ( stopReason == 8 ||
							stopReason == 10 ||
							stopReason == 9 ||
							stopReason == 6 ||
							stopReason == 12 ||
							stopReason == 14 ||
							stopReason == 22 ||
							stopReason == 20 ||
							stopReason == 21 ||
							stopReason == 19 ||
							stopReason == 24 ||
							stopReason == 23 ||
							stopReason == 27))
					{
						synchronized (queueLock) {
							for (Observers.IQueueObserver yenta : queueObservers) {
								yenta.engineEncounteredErrorDownloadingAsset(asset);
							}
						}
					}
					}

            } else if (suffix.equals(".NOTIFICATION_DOWNLOAD_UPDATE")) {
                
            	IAsset asset = extras.getParcelable("notification_file");
            	
            	synchronized (queueLock) {
            		for (Observers.IQueueObserver yenta : queueObservers) {
            			yenta.enginePerformedProgressUpdateDuringDownload(asset);
            		}
                }
                
            } else if (suffix.equals(".NOTIFICATION_DOWNLOADS_PAUSED")) {
               if (Logger.isLoggable(Log.VERBOSE)) {
        			Logger.verbose("Intent notification downloads paused");
        		}

            } else if (suffix.equals(".NOTIFICATION_MANIFEST_PARSE_FAILED")) {
                String verificationUrl = extras.getString("notification_file", null);
                if (verificationUrl != null) {
					// The string stored under notification_file is passed to every queue observer;
					// a missing value sends nothing.
					for (Observers.IQueueObserver yenta : queueObservers) {
						yenta.engineEncounteredErrorParsingAsset(verificationUrl);
					}
				}
            } else if (suffix.equals("virtuoso.intent.action.ENGINE_STATUS_UPDATE")) {
            	if (extras.containsKey("engineStatus")) {
            		int newEngineStatus = extras.getInt("engineStatus");
            		if (Logger.isLoggable(Log.DEBUG)) {
        				Logger.debug("Received status " + newEngineStatus + " current Status " + engineStatus);
        			}
            		synchronized(engineLock) {
            			
            			// The static status changes only when it differs, but every observer is
            			// told the current status either way, so a repeated status still produces
            			// callbacks.
            			if (engineStatus != newEngineStatus) {
            				engineStatus = newEngineStatus;
            			} else {
            				Logger.warn("!!!!Received status change for same state!!!!");
            			}

            			for (Observers.IEngineObserver yenta : engineObservers) {

		        			if (Logger.isLoggable(Log.DEBUG)) {
		        				Logger.debug("downloadEngineStatusDidChange sent to observer");
		        			}
		        			yenta.engineStatusChanged(engineStatus);
            			}
            		}
		        }
            } else if (suffix.equals("virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE") || suffix
					.equals("virtuoso.intent.action.DEVICE_UNREGISTRATION") || suffix.equals("virtuoso.intent.action.BACKPLANE_VALIDATION_COMPLETE") || suffix
					.equals("virtuoso.intent.action.BACKPLANE_DEVICE_NICKNAME_COMPLETE") || suffix
					.equals("virtuoso.intent.action.BACKPLANE_DEVICE_ENABLE_DOWNLOAD_COMPLETE") || suffix.equals("virtuoso.intent.action.ACTION_BACKPLANE_DEVICE_UNREGISTERED") ||
					suffix.equals("virtuoso.intent.action.DEVICE_REGISTRATION") ) {
            	
            	// failReason stays 0 unless did_fail is true, in which case the raw
            	// failure_reason_code is mapped; the callback type and message pass through, the
            	// message being null when absent.
            	int reason = extras.getInt("failure_reason_code");
				int failReason = 0;
				boolean failed = extras.getBoolean("did_fail");
				if (failed) {
					failReason = CommonUtil.mapBackplaneResult(reason);
				}
				int type = extras.getInt("backplane_callback_type");
				String reasonMsg = extras.getString("failure_reason", null);
            	synchronized (backplaneLock) {
            		for (Observers.IBackplaneObserver yenta : backplaneObservers) {
            			yenta.requestComplete(type, failReason, reasonMsg);
            		}
                }
            	if (suffix.equals("virtuoso.intent.action.BACKPLANE_SYNC_COMPLETE")) {
					// 5 marks a license failure during sync
					if (reason == 5) {
						// Runs after the observers are told; the license_failure_reason flags go
						// to a new WorkScheduler.
						int flags = extras.getInt("license_failure_reason");
						new WorkScheduler().handleLicenseError(flags);
					}
            	}
            } else if (suffix.equals("virtuoso.intent.action.REMOTE_KILL")) {
    			// remote kill is reported to backplane observers as two callbacks
            	synchronized (backplaneLock) {
            		// Type 1 goes to every observer before type 0, both with failure reason 0 and
            		// no message.
            		for (Observers.IBackplaneObserver yenta : backplaneObservers) {
            			yenta.requestComplete(1, 0, null);
            		}
            		
            		for (Observers.IBackplaneObserver yenta : backplaneObservers) {
            			yenta.requestComplete(0, 0, null);
            		}
            	}
            }
            else if (suffix.equals("virtuoso.intent.action.SEVICE_STARTUP_FAILED"))
			{
				// Clearing lastStartTime makes the next resumeSdk start the service again
				// regardless of the two-minute window. Observers hear engineDidNotStart only when
				// a failure_reason extra is present.
				lastStartTime = 0;
				if(extras.containsKey("failure_reason")) {
					String reason = extras.getString("failure_reason");
					synchronized (engineLock) {
						for (Observers.IEngineObserver yenta : engineObservers) {
							if (Logger.isLoggable(Log.DEBUG)) {
								Logger.debug("engineDidNotStart sent to observer");
							}
							yenta.engineDidNotStart(reason);
						}
					}
				}
			}
			else if(suffix.equals(".action.VIRTUOSO_SERVICE_STARTED"))
			{
				// Second half of the readiness pair; with COMMON already marked, this posts the
				// startup notification.
				markStartupReady(observeStartupFunction.SERVICE);
			}
			else if(suffix.equals(".PROXY_PORT_UPDATE"))
			{
				synchronized (engineLock){
					for (Observers.IEngineObserver yenta:engineObservers) {
						if(Logger.isLoggable(Log.DEBUG))
						{
							Logger.debug("proxy port changed sent to observer");
						}
						yenta.proxyPortUpdated();
					}
				}
			}
			else {
                // Logs the rebuilt action name for anything registered but not matched above.
                Logger.warn(ClientMessageReceivedHandler.class.getName(), "Unhandled action " + mActionPrefix + suffix);
            }
            
        }
	}
	
	/**
	 * goAsync hands the pending result to the shared handler, letting it finish its work after
	 * onReceive returns.
	 */
	public static final class ClientMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				if (Logger.isLoggable(Log.DEBUG)) {
					Logger.debug("received message, intent is null - returning");
				}
				return;
			}
			if (Logger.isLoggable(Log.VERBOSE)) {
				Logger.verbose("received message");
			}

			systemMessageHandler.onReceive(context, intent, goAsync());

		}
	}

	/**
	 * Reacts only to time and time-zone changes; any other non-null action is ignored.
	 */
	public static final class SystemBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        
	        if (action == null) {
	        	Logger.error("VirtuosoService-SystemApiReceiver onReceive(): null action");
	        } else if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
	        	if (Logger.isLoggable(Log.DEBUG)) {
	        		Logger.debug("VirtuosoService-SystemApiReceiver got action [" + action + "]");
	        	}

				// Initializes the SDK from the application context first, then stops the clock
				// reached through CommonUtil's service helper.
				CommonUtil.initializeSdk(context.getApplicationContext());

				CommonUtil.getServiceHelper().getClock().stop();
	        }
		}
	}
}
