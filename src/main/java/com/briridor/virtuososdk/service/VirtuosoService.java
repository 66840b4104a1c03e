package com.briridor.virtuososdk.service;

import android.util.Log;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.briridor.common.comms.data.DownloadSettingsRequestInfo;
import com.briridor.common.utility.Logger;
import com.briridor.common.utility.SdkConfig;
import com.briridor.common.utility.SdkConfig.BroadcastHelper;
import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.ads.AdRefreshWorker;
import com.briridor.virtuososdk.autodownload.PlaylistWorker;
import com.briridor.virtuososdk.backplane.ScheduledRequestWorker;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IDownloadDevice;
import com.briridor.virtuososdk.client.IForegroundNotificationProvider;
import com.briridor.virtuososdk.client.builders.AssetParams;
import com.briridor.virtuososdk.drm.DrmRefreshWorker;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox.ClientMessageReceiver;
import com.briridor.virtuososdk.internal.impl.AssetListImpl;
import com.briridor.virtuososdk.internal.impl.BroadcastReceiverMessageHandler;
import com.briridor.virtuososdk.internal.impl.EmptyImplementation;
import com.briridor.virtuososdk.internal.impl.SettingsAdapter;
import com.briridor.virtuososdk.manager.ExpiryWorker;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ads.vast.AdMediaFetcher;
import backplane.BackplaneActions;
import app.download.BindFuture;
import app.download.ServiceBinder;
import cache.Cache;
import connectivity.EventHub;
import connectivity.NetworkInfoLogger;
import connectivity.NetworkMonitor;
import connectivity.NetworkStateSource;
import ads.store.AdVideoContract;
import device.BatteryStatus;
import download.DownloadEngine;
import app.pelvara.download.PelvaRaBundleProvider;
import app.pelvara.download.PelvaRaDownloadManager;
import app.pelvara.download.ServiceHelper;
import engine.CleanupListener;
import engine.DownloadObserver;
import engine.Downloader;
import engine.EngineEventListener;
import engine.FastPlayManager;
import future.PendingResult;
import future.ResultFuture;
import app.ads.AdImpressionSender;
import app.injection.VirtuosoInjector;
import download.service.Monitor;
import app.delete.AutoDeleteManager;
import app.delete.IntegrityManager;
import resources.SdkStrings;
import backplane2.ServerResponse;
import download.StartupManager;
import app.download3.DownloadStore;
import services.AssetParseService;
import fs.AssetStore;
import fs.DownloadMonitor;
import fs.KeyValueStore;
import fs.PowerMonitor;
import storage.TelemetryReporter;
import app.work.WorkScheduler;

/**
 * The overridden callbacks below (onTimerRequest, onPelvaRaRequest, onChange, onPowerChanged,
 * onAssetEvent) come from these interfaces. onCreate registers the service with downloadEvents as
 * backplane and queue observer, and startRegistration sets it as clientRegistration's listener.
 */
public class VirtuosoService extends Service implements DownloadObserver, EngineEventListener, PowerMonitor.Listener {

	/**
	 * Static, so it survives between calls. startRegistration stores its createDownloader argument
	 * here, and onChange reads it later, when the user-loaded callback fires, and passes it on to
	 * registerClient.
	 */
	public static boolean downloadEnabled = false;

	// message id used for the timer messages
	private static final int TIMER_MESSAGE = 1;

	/**
	 * Used as the id for every startForeground call and as the id handleStartIntent hands to
	 * updateForegroundNotification. postNotificationUpdate posts under foregroundNotificationId
	 * instead.
	 */
	private static final int FOREGROUND_NOTIFICATION_ID = 101;

	/**
	 * Foreground notification availability
	 */
	public static final AtomicBoolean foregroundAvailable = new AtomicBoolean(false);

	/**
	 * Foreground notification active state
	 */
	public static final AtomicBoolean foregroundActive = new AtomicBoolean(false);

	/**
	 * Count of active foreground requests
	 */
	public static final AtomicInteger activeForegroundCount = new AtomicInteger(0);

	/**
	 * Startup notice
	 */
	public static Notification startupNotification = null;
	
	/**
	 * Foreground notice that may differ from the startup notice above.
	 * If null, the startup notice is used instead.
	 */
	public Notification foregroundNotification = null;

	/**
	 * Foreground Notification id
	 */
	public static AtomicInteger foregroundNotificationId = new AtomicInteger(-1);

	/**
	 * Static. onCreate creates it on the main thread, so ServiceHandler receives timer messages on
	 * the main looper. releaseResources sets it back to null after removing queued timer messages,
	 * and every timer helper dereferences it, so they must not run after release.
	 */
	public static Handler serviceHandler = null;

	/**
	 * Control future for a download started through the binder.
	 */
	public BindFuture pendingDownload = null;
	
	// The system time of the last dispatch of the startup actions.
	public Long lastStartTime = 0L;

	/**
	 * Created lazily by scheduleSyncReminder and posted on mainHandler to rerun resetCellQuota;
	 * releaseResources removes its callbacks before nulling it.
	 */
	public SyncReminderTask syncReminder;

	/**
	 * One static instance backs every ServiceMessageReceiver, which is why registerReceivers fills
	 * this shared object rather than a per-instance one.
	 */
	public static final BroadcastReceiverMessageHandler broadcastMessageHandler = new BroadcastReceiverMessageHandler();

	public static BroadcastReceiverMessageHandler getBroadcastMessageHandler() { return broadcastMessageHandler; }

	/**
	 * Lock object for synchronization
	 */
	public final Object lock = new Object();

	/**
	 * App provided foreground notification object. Used to activate and configure the foreground.
	 */
	public IForegroundNotificationProvider foregroundNotificationProvider = null;

	public NetworkMonitor connectivityMonitor;
	public DownloaderEventListener downloaderListener;
	/**
	 * Key-value registry holding values such as cell_quota_used and lsyncfail. createDownloader
	 * postpones engine initialization until this store reports that it has loaded.
	 */
	public KeyValueStore registry;

	// The running downloader object
	public Downloader downloader;
	/**
	 * A single permit guards creation, replacement and release of downloader. Every acquire uses
	 * tryAcquire with a timeout (250 ms or 500 ms), so callers give up instead of blocking, and
	 * the release is skipped when the permit was not obtained.
	 */
	public final Semaphore downloaderLock = new Semaphore(1);
	
	public FastPlayManager pelvaRaDownloadManager;
	public DownloadItemProvider itemBundleProvider;
	public ServiceNotificationHandler serviceNotificationHandler;
	public ApiReceiverHandler apiReceiverHandler;
	public ServiceActionObserver actionObserver;

	public EventHub eventHub = null;
	public NetworkStateSource downloaderRegistry;
	
	/**
	 * Refreshed before each read of getAvailableBytes, in dispatchTimerMessage and
	 * isStorageAvailable, and again on every onPowerChanged callback.
	 */
	public BatteryStatus storage;
	
	public AssetStore deviceManager;
	
	public VirtuosoInjector sdkRegistrar;
	
	// Track the current client
	public String clientPackage;
	
	public PowerMonitor clientRegistration;
	
	public DownloadStore deviceStateManager;
	
    public DownloadMonitor settings;

    public Cache pelvaRaRefresher;

    public AdMediaFetcher pelvaRaController;
    
    /**
     * A non-null value marks an outstanding registration or deregistration and makes later
     * requests return early. Each runnable clears it as its first step, so a new request is
     * accepted as soon as the previous one starts running, not when its network call ends.
     */
    public volatile Thread registrationThread;
	
	public ServiceHelper downloadEvents;
	public boolean playlistEnabled;

	public AssetParseService parseService;
	
	public Monitor lifecycleMonitor;

    public boolean adsEnabled = false;

	/**
	 * Returned from onBind for RUN_DOWNLOADER and for any other action except OBSERVE_PARSER.
	 * onCreate points it at this service and releaseResources detaches it.
	 */
	public final BackgroundDownloadBinder downloaderBinder = new BackgroundDownloadBinder();
	
	/**
	 * Runs the completion listener added in startBackgroundDownload, so those downloader releases
	 * happen one at a time, off the caller's thread.
	 */
	public ExecutorService executor = Executors.newSingleThreadExecutor();

    // Thread safe flag tracking whether the service has been started.
    public final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Created lazily on the first OBSERVE_PARSER bind and then reused, so every observer binds to
     * the same parse-service message handler.
     */
    public Messenger parserMessenger;

    /**
     * Main-looper handler created early in onCreate. The delayed restart check, the integrity and
     * auto-delete starts, the sync retries and the weekly quota reminder are all posted here.
     */
    public Handler mainHandler = null;


    @Override
	public IBinder onBind(Intent intent) {
		String action = intent.getAction();
		// A bind with no action is treated as an empty action, so it takes the default path below.
		if(action == null) {
			Logger.warn("Service binding without a specified intent");
			action = "";
		}

		// The parser and RUN_DOWNLOADER binds return immediately. They skip both the restart check
		// and the expiry rescheduling that the default path performs.
		if (action.equals("com.briridor.virtuososdk.intent.action.OBSERVE_PARSER")) {
            if (parserMessenger == null) {
                parserMessenger = new Messenger(parseService.getMessageHandler());
            }

            return parserMessenger.getBinder();
        }
        else if (action.equals("com.briridor.virtuososdk.intent.action.RUN_DOWNLOADER")) {
            return downloaderBinder;
        }

        // Only default-path binds arm this check. started is read again when the task runs, so a
        // start intent that arrives within the 5 s suppresses the restart broadcast.
        if(!started.get()) {
            // If the service has not been started within 5 seconds, ask for a restart.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!started.get()) {
                        if (Logger.isLoggable(Log.DEBUG)) Logger.debug("Sending restart service intent from onBind");
                        BroadcastHelper.sendBroadcastNoExtras("virtuoso.intent.action.RESTART_SERVICE", CommonUtil.getRestartReceiverClass(getApplicationContext()));
                    }
                }
            }, 1000 * 5 ); // 5 seconds
        }

        // Each default bind reschedules the next expiry check on its own short-lived thread, so
        // the binder is returned without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExpiryWorker.scheduleNextExpiry(getApplicationContext(), clientPackage, deviceManager, false, false);
            }
        }).start();

		return downloaderBinder;
	}
	
	/**
     * Accessor for the current downloader.
     * @return The downloader, or null
     */
    public Downloader getDownloader() {
        return downloader;
    }

	/**
	 * Called when this service is first starting up.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		if (Logger.isLoggable(Log.VERBOSE)) Logger.verbose("In VirtuosoService onCreate");

        StringBuilder service_version = new StringBuilder("VirtuosoSDK Service version: ").append(getString(SdkStrings.sdk_version)).append(" build date: ").append(getString(SdkStrings.build_date));

        // Created before the other steps because later steps and posted tasks use mainHandler.
        mainHandler = new Handler(this.getMainLooper());

		Context c = getApplicationContext();
		// settings, deviceManager, lifecycleMonitor, downloadEvents and the other collaborators
		// used below are not assigned anywhere in this class. The SDK component therefore has to
		// be set up and injectService called before the first of them is read.
		CommonUtil.initializeSdk(c);
		sdkRegistrar = CommonUtil.getComponent();
		sdkRegistrar.injectService(this);

		// Hands the injected settings and asset store to SdkConfig. This must follow injectService
		// because settings and deviceManager are read here.
		SdkConfig.applySettings(new SettingsAdapter(settings));
		SdkConfig.applyFactory(new EmptyImplementation());
        SdkConfig.applyAppSettings(new AssetListImpl(this.deviceManager));

        TelemetryReporter.instance.processPending();

		eventHub = EventHub.getInstance();

		// onDownloaderLoaded waits until StartupManager reports ready, so the placeholder event
		// listener, the sync reminder and the storage root check do not run inside onCreate
		// itself.
		StartupManager.runWhenReady(c, () -> onDownloaderLoaded(c));

		// ensure life cycles are dispatched
		lifecycleMonitor.onResume();

        // Both handlers must exist before registerReceivers runs below, since it registers intents
        // on them.
        apiReceiverHandler = new ApiReceiverHandler();
        serviceNotificationHandler = new ServiceNotificationHandler();

		downloaderBinder.setService(this);
		
		// The client package from the manifest is the prefix of every API broadcast action and the
		// authority of every content URI this service uses.
		CommonUtil.SdkManifestConfig manifestConfig = CommonUtil.getManifestConfig();
		clientPackage = manifestConfig.clientPackage;
		adsEnabled = manifestConfig.adSupportEnabled;
		playlistEnabled = manifestConfig.autoDownloadEnabled;

		// Without a client package none of those actions or URIs can be built, so the service
		// fails hard here.
		if(TextUtils.isEmpty(clientPackage)) {
			throw(new RuntimeException("cannot retrieve client. was the metadata for com.briridor.virtuososdk.client.pckg specified in the manifest under application?"));
		}

		logNetworkInfo();
		
		// Makes this service the receiver of the backplane and queue callbacks; releaseResources
		// sets both back to null.
		downloadEvents.setBackplaneObserver(this);
		downloadEvents.setQueueObserver(this);
		
		// DownloadItemProvider's constructor reads deviceManager, settings, registry and storage,
		// so it must come after injection. serviceHandler is static and is replaced on every
		// onCreate.
		itemBundleProvider = new DownloadItemProvider();
		serviceHandler = new ServiceHandler();

		// register observers for internal broadcasts and api events
		registerReceivers();
		
		// a private service must not declare the public intent filter action
		checkPrivateIntentFilter();
		
		// Worker scheduling touches the content resolver and the work APIs, so it runs off the
		// main thread.
		new Thread(() -> {
			refreshWorkers();
		}).start();
	}

	/**
	 * First notifies the assets/pelvara URI, which a registered ServiceActionObserver turns into a
	 * new playlist item. It then schedules ad, playlist, DRM and expiry work. All steps share one
	 * try block, so an exception in an early step skips the later ones and is only logged at debug
	 * level.
	 */
	private void refreshWorkers() {
		try {
			Context context = getApplicationContext();
			context.getContentResolver().notifyChange(Uri.parse("content://" + clientPackage + "/assets/pelvara"), null);
			if(adsEnabled) {
				AdRefreshWorker.scheduleRefreshTask(context);
				AdRefreshWorker.scheduleCleanupNow(context);
			}
			if(playlistEnabled) {
				pelvaRaRefresher.scheduleWorker();
			}
			DrmRefreshWorker.rescheduleDrmRefresh(context);

			ExpiryWorker.scheduleNextExpiry(getApplicationContext(), clientPackage, deviceManager, false, false);
		} catch (Exception e) {
			if (Logger.isLoggable(Log.DEBUG)) Logger.debug("Exception caught and handled during service startup refresh of ads, drm, and pelvara." + (e.getMessage()));
		}
	}

    @Override
    public void onDestroy() {

        if (Logger.isLoggable(Log.VERBOSE))
        {
            Logger.verbose("onDestroy(): Entering the onDestroy method");
        }

        // Pending broadcast and timer messages are cleared first, while serviceHandler still
        // exists; releaseResources nulls it afterwards.
        clearPendingMessages();
        releaseResources();

        //reset atomics as service above is stopped
        foregroundAvailable.set(false);
        // foregroundAvailable and the other fields reset here are static and outlive this
        // instance. Clearing them gives a later instance no foreground references and a
        // notification id of -1, so its updateForegroundNotification records the id again.
        foregroundActive.set(false);
        activeForegroundCount.set(0);
        startupNotification = null;
        foregroundNotificationId.set(-1);

        //reset started state
        started.set(false);

        super.onDestroy();
    }

    @Override
	public void onLowMemory() {
		Logger.warn("Service: OnLowMemory()");
		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent) {
		if (Logger.isLoggable(Log.VERBOSE)) Logger.verbose("onRebind");
		super.onRebind(intent);
	}

	/**
	 * Both start callbacks funnel into handleStartIntent.
	 */
	@Override
	public void onStart(Intent intent, int startId) {

	    handleStartIntent(intent);
	}

    /**
     * @param intent  The start Intent
     * @param flags start flags
     * @param startId the unique startId
     * @return always START_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        handleStartIntent(intent);

        // START_STICKY lets the system recreate the service after it is killed, and such a restart
        // can deliver a null intent; handleStartIntent answers that case with a restart broadcast.
        return Service.START_STICKY;
    }

    /**
     * Sets the foreground mode from the notice carried by the intent and starts the downloader on
     * a worker thread when foreground mode is available. It also dispatches the hourly startup
     * work, adjusts the foreground hold by the downloader's status, and finally tells the client
     * the service started.
     */
    public final void handleStartIntent(Intent intent) {

        if (Logger.isLoggable(Log.VERBOSE))
        {
            Logger.verbose("onStart(): Entering the onStart method");
        }

        // A null intent does not mark the service started. If a restart receiver is declared, it
        // is asked to restart the service with the client package as authority; otherwise nothing
        // else happens.
        if(intent == null) {
            if (Logger.isLoggable(Log.INFO)) Logger.info("c): Intent is null: not starting service");
            Class receiver = CommonUtil.getRestartReceiverClass(getApplicationContext());
            if (receiver != null) {
                if (Logger.isLoggable(Log.DEBUG)) Logger.debug("Trying to restart the service with boot intent after restart by OS");
                Bundle extras = new Bundle();
                extras.putString("virtuoso.intent.extra.AUTHORITY", clientPackage);
                BroadcastHelper.sendBroadcast("virtuoso.intent.action.RESTART_SERVICE", extras, receiver);
            }
            return;
        }

        // Parse requests only enqueue or re-check asset parsing. They leave the notification, the
        // started flag and the foreground state untouched.
        if(intent.getBooleanExtra("manifest_parsing", false)) {
            handleAssetParams(intent);
            return;
        }

        //get the foreground notice if set
        startupNotification = ForegroundNotificationReceiver.getForegroundNotification(intent);

        // wasStarted is false on the first start of this instance, or after onDestroy or a failed
        // startForeground has reset started. In those cases the startup actions below are forced
        // to run.
        boolean wasStarted = started.getAndSet(true);
        boolean isForeground;
        // With a notice, startForegroundService(true) calls startForeground even when other
        // holders already exist. isForeground records whether this start won the false-to-true
        // flip of foregroundActive, which later decides whether it may drop the foreground.
        if(startupNotification != null) {
            if (Logger.isLoggable(Log.VERBOSE)) Logger.verbose("+ onStart(): starting the Foreground service with notifications");

            if (foregroundAvailable.compareAndSet(false, true)) {
                Logger.debug("onStart(): service operating with foreground mode available");
            }

            isForeground = foregroundActive.compareAndSet(false, true);
            startForegroundService(true);

            if (Logger.isLoggable(Log.DEBUG))
                Logger.debug("- onStart(): started the Foreground service with notifications");
        }
        else {
            // Without a notice, O and later cannot enter the foreground, so foregroundAvailable is
            // left as it was; earlier versions run in legacy mode and mark it available. In both
            // cases isForeground is true, so the status 0, 2 and 4 branches below do not call
            // leaveForeground on this start's behalf.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Logger.error("- onStart(): Called to start service, but mStartupForegroundNotice is " +
                        "null.  Can't call startForeground!");
            }
            else {
                Logger.warn("- onStart(): Could not start foreground service, mStartupForegroundNotice is null.");

                if (foregroundAvailable.compareAndSet(false, true)) {
                    Logger.debug("onStart(): service operating in legacy mode as foreground");
                }
            }
            isForeground = true;
        }

        // Passes the fixed id FOREGROUND_NOTIFICATION_ID; the update thread records it only if it
        // differs from the stored id.
        updateForegroundNotification(FOREGROUND_NOTIFICATION_ID);

        // Starts the downloader on a new thread. createDownloader may wait up to 250 ms for its
        // lock, and switchToForeground then completes any pending binder future with status 8 so
        // its listener keeps the downloader. The playlist manager and downloader are then resumed;
        // if the lock was unavailable and no downloader exists, the resulting exception is caught
        // and logged.
        if(foregroundAvailable.get()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        createDownloader();
                        switchToForeground();

                        pelvaRaDownloadManager.newItem();
                        downloader.resume();

                    } catch (Exception e) {
                        Logger.warn("Exception during startup of the downloader", e);
                    }
                }
            });
            t.start();
        }

        // Startup actions run on the first start, and afterwards only once more than 3600000 ms
        // have passed. Example: with lastStartTime T, a repeat start at T+1800000 skips them,
        // while one at T+3700000 runs them and moves lastStartTime to that time.
        if(!wasStarted || (System.currentTimeMillis() - lastStartTime) > 3600000L) {
            // the startup actions run at most once an hour
            lastStartTime = System.currentTimeMillis();

            try{

                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ExpiryWorker.enqueueExpiryWork(getApplicationContext());
                    }
                });
                t.start();

                t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        settings.load();
                        clientRegistration.refresh();
                    }});
                t.start();

                // The integrity and auto-delete passes are posted 5 s later on the main handler.
                // They are not ordered against the settings and registration threads above; only
                // the delay separates them.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new IntegrityManager(getApplicationContext(), clientPackage, settings, registry).start();
                    }
                }, 1000 * 5 );

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new AutoDeleteManager(getApplicationContext(), clientPackage, clientRegistration, settings).start();
                    }
                }, 1000 * 5 );

                // Unlike the other startup actions, the outstanding-parse check runs on the
                // calling thread.
                parseService.checkOutstandingParses(false);

                if (adsEnabled) {
                    t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AdImpressionSender.scheduleImpressionWorker(getApplicationContext(), true);
                        }
                    });
                    t.start();
                }

            } catch (IllegalThreadStateException e) {
                Logger.warn("State exception caught while trying to dispatch startup actions", e);
            }
        }
	    
		// A start without an action drops the foreground flag and one foreground reference. It
		// returns before the status checks and the started broadcast.
		if ( intent.getAction() == null ) {
			foregroundActive.compareAndSet(true, false);
			leaveForeground();
            Logger.warn("onStart(): No Action: not starting service");
			return;
		}

		// The field is read once into a local for the status read, and -1 stands for no
		// downloader, which sends control to the else branch.
		Downloader downloadProcessor = downloader;
		int processorStatus = -1;

		if (downloadProcessor != null)
			processorStatus = downloadProcessor.getStatus();
		if (Logger.isLoggable(Log.DEBUG)) Logger.debug("-onStart(): status is " + processorStatus);

		// Status handling, with the numbers as the downloader reports them. Any status other than
		// 0, 2 and 4 keeps the foreground only when clientRegistration reports status 1 and
		// enabled, and then only status 1 checks the next bundle. Status 2 first tries
		// leaveForegroundOnPause, and 0 and 4 leave only when this start did not take the
		// foreground. Example: status 3 with an enabled registration calls leaveForeground.
		if (foregroundAvailable.get() && processorStatus >= 0) {
			if (processorStatus != 0 && processorStatus != 4 && processorStatus != 2) {
				if (clientRegistration.getStatus() == 1 && clientRegistration.isEnabled()) {

					if(processorStatus == 1) {
						if (Logger.isLoggable(Log.DEBUG)) Logger.debug("-onStart(): check getItemBundle on idle");
						checkItemBundleOnIdle();
					} else if (leaveForeground() && Logger.isLoggable(Log.DEBUG)) {
						Logger.debug("-onStart(): stop foreground");
					}
				} else {
					foregroundActive.compareAndSet(true, false);

					if (leaveForeground() && Logger.isLoggable(Log.DEBUG)) Logger.debug("-onStart(): download disabled stop foreground");
				}
			} else if(processorStatus == 2) {
				if (Logger.isLoggable(Log.DEBUG)) Logger.debug("-onStart(): run leaveForegroundOnPause");
				if(!leaveForegroundOnPause() && !isForeground) {
					leaveForeground();
				}
			} else if (!isForeground) {
				leaveForeground();
			}
		} else {
			// Without foreground mode, or without a downloader, one reference is dropped directly;
			// unlike leaveForeground, this path never calls stopForeground.
			foregroundActive.compareAndSet(true, false);

            AtomicInteger activeCount = activeForegroundCount;
            if(activeCount.decrementAndGet() <= 0) {
                activeCount.compareAndSet(-1, 0);
            } else if (Logger.isLoggable(Log.DEBUG)) {
                Logger.debug("-onStart(): not stopping foreground, activeForegroundCount: " + activeCount.get());
            }
		}
		
		// notify the client that the service started
		BroadcastHelper.sendBroadcastNoExtras(clientPackage + "..action.VIRTUOSO_SERVICE_STARTED", ClientMessageReceiver.class);
	}

    /**
     * Completes a pending background download so that downloading continues in the foreground.
     */
	public void switchToForeground() {

	    if(foregroundAvailable.get()) {
            // Under lock, a binder future that is neither cancelled nor done has its latches
            // released and is completed with status 8. That is the one status for which
            // startBackgroundDownload's listener keeps the downloader.
            synchronized (lock) {
                BindFuture future = pendingDownload;
                if (future != null && !future.isCancelled() && !pendingDownload.isDone()) {
                    pendingDownload.releaseLatches();
                    pendingDownload.complete(new ServiceBinder.BindResult(8, "Switch to foreground"));
                }
            }
        }
    }

	/**
	 * Creates the downloader and starts downloading bound to the returned future.
	 */
	public com.google.common.util.concurrent.ListenableFuture<ServiceBinder.BindResult> startBackgroundDownload(int notificationId) {
		BindFuture download;
		synchronized (lock) {
			// A new future replaces any earlier pendingDownload without completing it. The whole
			// setup runs under lock, so getItemBundle cannot see a half-built state.
			pendingDownload = BindFuture.create();
			download = pendingDownload;
			// false means a downloader already exists or its lock was not obtained within 250 ms.
			// The future then completes at once with 4 in foreground mode or 5 otherwise, and
			// because created is false the listener releases nothing.
			final boolean created = createDownloader();
			if (created) {
				updateForegroundNotification(notificationId);
				// Each linked result comes from the binder future and is handed to the playlist
				// manager and, when ads are enabled, to the ad fetcher before the engine starts.
				PendingResult<Boolean> pelvaRaResult = pendingDownload.newLinkedResult();
				pelvaRaDownloadManager.newItem(pelvaRaResult);
				if (adsEnabled) {
					PendingResult<Boolean> adResult = pendingDownload.newLinkedResult();
					pelvaRaController.requestRefreshWithFuture(adResult);
				}
				downloader.startEngine();
			} else {
				pendingDownload.complete(new ServiceBinder.BindResult(foregroundAvailable.get() ? 4 : 5, "Download already created"));
			}
			// Runs on the single-thread executor once the future finishes. The downloader survives
			// only a completion with status 8, the status switchToForeground uses, so downloading
			// carries on in the foreground. Any other result, or a cancel, releases one created here.
			// pendingDownload is then cleared in every case.
			pendingDownload.addListener(new Runnable() {
				@Override
				public void run() {
					try {
						// When releaseDownloader has already cleared the field, future is null
						// here and keepDownloader stays false.
						BindFuture future = pendingDownload;
						boolean keepDownloader = false;
						if (future != null) {
							if (!future.isCancelled()) {
								if (pendingDownload.isDone()
										&& ((ServiceBinder.BindResult) pendingDownload.get()).status == 8) {
									keepDownloader = true;
								}
							} else if (Logger.isLoggable(Log.DEBUG)) {
								Logger.debug("Stopping downloader on future cancel");
							}
						}
						if (!keepDownloader && created) {
							releaseDownloader();
						}
						pendingDownload = null;
					} catch (Exception e) {
						e.getMessage();
					}
				}
			}, executor);
		}
		return download;
	}

	public final void handleAssetParams(Intent intent) {

	    // An intent with asset_params enqueues that parse. Without it, outstanding parses are
	    // re-checked with true, whereas the startup path passes false.
	    AssetParams assetParams = (AssetParams) intent.getParcelableExtra("asset_params");
	    if(assetParams != null) {
	    	parseService.enqueue(assetParams);
	    }
	    else {
	    	parseService.checkOutstandingParses(true);
		}
	}

	/**
	 * Releases the resources created by this service.
	 */
	public final void releaseResources() {

        // eventHub and the monitors are shut down and the downloader released before any field is
        // nulled, so each release call still has its object.
        eventHub.shutdown();
		connectivityMonitor.release();
		downloaderRegistry.release();
		releaseDownloader();
		parseService.cleanup();

        eventHub = null;
		connectivityMonitor = null;
		downloaderRegistry = null;
		itemBundleProvider = null;
        downloaderListener = null;

		// syncReminder callbacks are removed before the field is nulled, since removeCallbacks
		// needs the same Runnable instance.
		mainHandler.removeCallbacks(syncReminder);
        downloadEvents.setQueueObserver(null);
        downloadEvents.setBackplaneObserver(null);
        // removeTimerMessages must run before serviceHandler is set to null on the next line.
        removeTimerMessages();
        serviceHandler = null;
        syncReminder = null;
        downloaderBinder.setService(null);
        // Pairs with the lifecycleMonitor.onResume call in onCreate.
        lifecycleMonitor.onPause();
	}


	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means the system does not call onRebind for later binds; they reach
		// onBind again.
		return false;
	}

	@Override
	public void onTimerRequest() {
		// Each request queues one timer message 5 s out; dispatchTimerMessage does not re-arm
		// after the downloader has processed it.
		scheduleTimerMessage();
	}

	@Override
	public void onPelvaRaRequest() {
	    this.pelvaRaDownloadManager.newItem();
	}
	
	@Override
	public void onChange() {

        // Fires when the user id loads. Once the id is non-null the listener is removed first, so
        // the registration below runs once, with the downloadEnabled value stored by
        // startRegistration.
        String userId = clientRegistration.getUserId();
        Logger.debug("In user loaded observer");

        if(userId != null) {
            Logger.debug("User set, registering from observer");
            clientRegistration.setListener(null);
            registerClient(downloadEnabled);
        }

    }
	
	@Override
	public void onPowerChanged() {
		storage.refresh();
	}
	
	public final void registerReceivers() {

        if (Logger.isLoggable(Log.DEBUG)) Logger.debug("Register Receivers");

		// registerReceivers is also re-run from the downloader restart in handleSettingsFlags.
		// Each pass clears the shared handler before registering the same actions again.
		broadcastMessageHandler.clear();

		// Each API action below is the client package, a dot and a fixed suffix;
		// ApiReceiverHandler strips the prefix off again before matching.
		serviceNotificationHandler.registerIntent(new Intent("virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE"));

		//register the base intents.
		apiReceiverHandler.registerIntent(
                new Intent(clientPackage+".virtuoso.intent.action.SETTING_CHANGED"),
                new Intent(clientPackage+".virtuoso.intent.action.BACKPLANE_UPDATED"),
                new Intent(clientPackage+".virtuoso.intent.action.ASSET_DELETED"),
                new Intent(clientPackage+".virtuoso.intent.action.ASSET_EXPIRED"),
                new Intent(clientPackage+".virtuoso.intent.action.DISABLE_DOWNLOAD_REQUEST"),
                new Intent(clientPackage+".virtuoso.intent.action.ENABLE_DOWNLOAD_REQUEST"),
                new Intent(clientPackage+".virtuoso.intent.action.NAME_CHANGE_REQUEST"),
                new Intent(clientPackage+".virtuoso.intent.action.BACKPLANE_DEREGISTER_REQUEST"),
                new Intent(clientPackage+".virtuoso.intent.action.BACKPLANE_STARTUP_REQUEST"),
                new Intent(clientPackage+".virtuoso.intent.action.ACTION_DEREGISTER_DEVICE_REQUEST"),
                new Intent(clientPackage+".virtuoso.intent.action.ACTION_HTTP_SERVER_DOWNLOADED_FILE"),
                new Intent(clientPackage+".virtuoso.intent.action.EXTERNAL_ID_CHANGE_REQUEST"),
                new Intent(clientPackage+".virtuoso.intent.action.DEVICE_UNREGISTRATION")
		);

		//now register and enable the handler.
		broadcastMessageHandler.registerMessageHandler(apiReceiverHandler, serviceNotificationHandler);

        Logger.log("Register Receivers complete");
	}

	/**
	 * Release the downloader and its observers.
	 */
	public void releaseDownloader( ) {
		
	    if ( Logger.isLoggable(Log.INFO)) Logger.info("Releasing downloader");
	    boolean acquired = false;
		try {
		    // Waits at most 250 ms. If the permit is not obtained, the method returns without
		    // changing anything and the current downloader stays in place.
		    acquired = downloaderLock.tryAcquire(250, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e1) {
        }
		
		if(acquired) {
			
			// Only when a downloader exists are the binder future, content observers, ad fetcher
			// link and cleanup listener dropped. The event listener stays attached to the monitors
			// until createDownloader or a restart replaces it.
			if(downloader != null) {
				pendingDownload = null;
				
				unregisterContentObserver();
				
				if(this.pelvaRaController != null) {
					pelvaRaController.detach();
				}

                downloader.setCleanupListener(null);
				downloader = null;
				pelvaRaDownloadManager = null;
				actionObserver = null;
			}
			
			downloaderLock.release();
		}
	}
	
	/**
	 * Static, so it holds no reference to a service; each timer message carries its service in
	 * obj.
	 */
	public static class ServiceHandler extends Handler {
	    
	    private ServiceHandler() {

	    }
	    @Override
	    public void handleMessage(Message msg) {
	        
	        switch(msg.what) {
                case TIMER_MESSAGE:
                    // The looper recycles msg once handleMessage returns, so a copy is taken
                    // before the work is handed to CommonUtil.postOnHandler.
                    final Message copy = Message.obtain(msg);
                    CommonUtil.postOnHandler(new Runnable() {
                        @Override
                        public void run() {
                            Object obj = copy.obj;
                            // Messages whose obj is not a VirtuosoService are ignored.
                            if (obj != null && obj instanceof VirtuosoService) {
                                VirtuosoService service = (VirtuosoService) obj;
                                service.dispatchTimerMessage(copy);
                            }
                        }
                    });
                    break;
                default:
                    Logger.error("c[] Wrong message " + msg.what );
                    break;
            }
       }
	}

	public final void removeTimerMessages() {

		serviceHandler.removeMessages(VirtuosoService.TIMER_MESSAGE);
    }

	public final void clearPendingMessages() {
		broadcastMessageHandler.clear();

		// Exceptions from removeTimerMessages are ignored, so this can run even when
		// serviceHandler is already null.
		try {
			removeTimerMessages();
		} catch (Exception ignored) {
		}
	}

	public final void clearForegroundNotification() {
		this.foregroundNotification = null;
	}

	public final void checkItemBundleOnIdle() {

		CommonUtil.postOnHandler(new Runnable() {

			@Override
			public void run() {
				try {
					// getItemBundle is called only for its effects on the foreground hold and the
					// binder future; the bundle itself is only logged and then discarded.
					Bundle itemBundle = itemBundleProvider.getItemBundle();
					if(Logger.isLoggable(Log.DEBUG)) {
						if (itemBundle != null) {
							Logger.debug("-onStart(): getItemBundle - not stop foreground");
						} else {
							Logger.debug("-onStart(): stop foreground on idle");
						}
					}
				} catch (Exception e) {
					if(Logger.isLoggable(Log.DEBUG)) {
						Logger.debug("Exception encountered while checking for next bundle", e);
					}
				}
			}
		});
	}
	
	/**
	 * Schedules the timer message in 5 seconds.
	 */
	public final void scheduleTimerMessage( ) {

	    long twoSecs = 5 * 1000; // 5000;
	    sendTimerMessage(twoSecs);
    }
	
	/**
	 * Sends the timer message after the given delay.
	 */
	public final void sendTimerMessage(long millis) {
	    
	    // obj carries this service so the static ServiceHandler can route the message back, and
	    // what is TIMER_MESSAGE so removeTimerMessages can cancel it.
	    Message m = new Message();
	    m.what = TIMER_MESSAGE;
	    m.obj = this;
	    serviceHandler.sendMessageDelayed(m, millis);
	}

	public final void resetTimer(long millis) {

	    // Cancels every queued timer message before queueing one at the new delay, so only the new
	    // one remains queued.
	    removeTimerMessages();
	    sendTimerMessage(millis);
    }

	/**
	 * Handles the timer message: processes the downloader timer when storage is available,
	 * otherwise schedules the next timer message.
	 */
	public final void dispatchTimerMessage( Message msg) {

		BatteryStatus storageStatus = storage;
		// When storage is missing, the timer simply re-arms for 5 s.
		if(storageStatus == null) {
			scheduleTimerMessage();
			return;
		}
		
		storageStatus.refresh();

		// Processing needs free space and a downloader. Example: with getAvailableBytes at 0, or
		// no downloader, the timer re-arms 5 s out; otherwise processTimer runs and nothing is
		// re-armed here.
		if (storage.getAvailableBytes() > 0.0) {
			Downloader processor = downloader;
			if (processor != null) {
				processor.processTimer();
				return;
			}
		}

		scheduleTimerMessage();
	}

	/**
	 * Task run when the week has passed since the cell quota reset.
	 */
	public class SyncReminderTask implements Runnable {

		private SyncReminderTask() {
		}

		@Override
		public void run() {
			// Passes itself so resetCellQuota removes and reposts this same Runnable, keeping a
			// single weekly cycle.
			resetCellQuota(this, true);
		}
	}

	public final void unregisterContentObserver() {
		try {
		// Any exception is swallowed, including the one thrown when no downloader was created and
		// actionObserver is null.
		actionObserver.unregisterObservers();
		}catch (Exception e){
			
		}
	}

	/**
	 * Resets the cell quota now if a week has passed since the last reset, otherwise schedules the reset.
	 */
	public final void scheduleSyncReminder() {
		if (syncReminder == null) {
			syncReminder = new SyncReminderTask();
		}
		long now = lifecycleMonitor.getCurrentTime();
		long quotaStart = settings.getCacheSize();
		// Times here are seconds, 604800 is seven days of seconds, and the start of the quota
		// period is the value settings.getCacheSize() returns. Example: now 1000000 and a stored
		// start of 900000 give a delay of 900000 + 604800 - 1000000 = 504800 s, multiplied by 1000
		// into ms. A stored start of 300000 is already more than a week old, so the quota resets
		// immediately.
		if (now - 604800L >= quotaStart) {
			resetCellQuota(syncReminder, true);
		} else {
			mainHandler.removeCallbacks(syncReminder);
			mainHandler.postDelayed(syncReminder, (quotaStart + 604800L - now) * 1000L);
		}
	}

	public final void resetCellQuota(SyncReminderTask syncReminder, boolean resetOnBackplane) {
		// Removes any queued run first, so the repost at the end leaves one pending reminder,
		// 604800000 ms (seven days) ahead.
		mainHandler.removeCallbacks(syncReminder);
		//reapply quota and reset persisted values.
		settings.getDefaultSettings();
		// The used cell quota is stored back as the string 0 after the default settings are
		// reapplied.
		registry.setRegistryValue("cell_quota_used", "0");

		// With resetOnBackplane, the running downloader, if any, receives flag 4, the same flag
		// resetWeeklyTimer sends.
		if(resetOnBackplane) {
			Downloader ds = downloader;
			if(ds != null) {
				ds.applyFlags(4);
			}
		}
		mainHandler.postDelayed(syncReminder, 604800000L);
	}

	/**
	 * Update the foreground notification.
	 */
	public final void postNotificationUpdate(){
		
		try {
		    Notification n = foregroundNotification;
		    if (n == null) {
		        n = startupNotification;
		    }
			
		    NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    // Posts only while a binder download is pending or a foreground reference is held. The
		    // custom notice wins over the startup notice, and nothing is posted when both are
		    // null; a failure such as an invalid notification is logged and not rethrown.
		    if (mNM != null && n != null && (pendingDownload != null || activeForegroundCount.get() > 0)) {

			    if(Logger.isLoggable(Log.DEBUG)) Logger.debug("Updating notification in service");

                mNM.notify(foregroundNotificationId.get(), n);
            }
		} catch (Exception e) {
			Logger.error("Failed to update the foreground notification in the Download service."
								+ " Please check your notification is valid!");
		}
	}

	/**
	 * Perform a Backplane Sync on a background thread, retrying a second later if it could not be started.
	 *
	 * @param force
	 * @param onNetworkChange
	 */
	public void syncBackplane(final boolean force, final boolean onNetworkChange) {

        Logger.log("backplaneSync force: " + force + " reminder: " + onNetworkChange);

		Thread t = new Thread(new Runnable() {
			private void retry(boolean forceSync, boolean networkChange) {
				//try again later.
				syncBackplane(forceSync, networkChange);
			}
			@Override
			public void run() {
				// When syncNow returns false, a retry is posted 1 s later on mainHandler and
				// starts a fresh thread; this repeats for as long as syncNow keeps returning
				// false.
				if (!ScheduledRequestWorker.syncNow(getApplicationContext(), force, onNetworkChange, false)) {
					//try again later.
					mainHandler.postDelayed(() ->
							retry(force, onNetworkChange),
							(1000));
				}
			}
		});
		t.start();
	}

    public final boolean isStorageAvailable(String storagePath) {

        boolean storageMounted = false;
        String diskStatus = Environment.getExternalStorageState();
        if(Logger.isLoggable(Log.DEBUG)) Logger.debug("diskStatus is " + diskStatus);
        storage.refresh();

        // True only when external storage is mounted and CommonUtil.toGigabytes of the free bytes
        // exceeds 0.008. storage is refreshed just above so the figure is current.
        if(diskStatus.equals(Environment.MEDIA_MOUNTED)
                && CommonUtil.toGigabytes(storage.getAvailableBytes()) > 0.008) {
            storageMounted = true;
        }
        
        return storageMounted;
    }

    /**
     * Every call counts one foreground reference, even when it does not call startForeground. The
     * first holder (old count 0) or a forced call calls startForeground; later holders return true
     * without touching it. Example: count 0 gives startForeground and true, and count 2 without
     * force gives no call and true. If startForeground throws, the reference is dropped again,
     * foreground mode is switched off, started is cleared so the next start reruns the startup
     * actions, and the downloader is released unless a binder download owns it.
     */
    public boolean startForegroundService(boolean force) {

        // count the foreground requests so they can be released properly
        int foregroundCount = activeForegroundCount.getAndIncrement();

        if(foregroundCount == 0 || force) {
            try {
                Notification n = foregroundNotification;
                startForeground(FOREGROUND_NOTIFICATION_ID, n == null ? startupNotification : n);

                if (Logger.isLoggable(Log.DEBUG))
                    Logger.debug("-startForegroundService: success");
                return true;
            } catch (Exception e) {
                if (Logger.isLoggable(Log.INFO))
                    Logger.info("-startForegroundService: exit foreground on not allowed exception: " + e.getMessage());
                
                leaveForeground();
                clearForegroundNotification();
                foregroundAvailable.set(false);
                started.set(false);

                if (pendingDownload == null) {
                    releaseDownloader();
                }
                return false;
            }
        }

        return foregroundCount > 0;
    }

    /**
     * Decrements the foreground count and stops the foreground once it reaches zero.
     */
    public boolean leaveForeground() {

        AtomicInteger foregroundCount = activeForegroundCount;

        // Example: count 1 drops to 0 and the foreground stops. Count 0 drops to -1, is set back
        // to 0 and stops it too. Count 3 drops to 2, the foreground stays and the method returns
        // false.
        if(foregroundCount.decrementAndGet() <= 0) {
            foregroundCount.compareAndSet(-1, 0);

            if(Logger.isLoggable(Log.DEBUG)) Logger.debug( "-leaveForeground: STOP FOREGROUND");

            // Passing true also removes the foreground notification.
            stopForeground(true);
            return true;
        }

        if(Logger.isLoggable(Log.DEBUG))
            Logger.debug("-leaveForeground: not stopping foreground, activeForegroundCount: " + foregroundCount.get());

        return false;
    }

	public void resumeForegroundOnResume() {
		// Re-enters the foreground only when settings.isDebug() is true, a startup notice exists
		// and this call wins the false-to-true flip. The chain short-circuits, so no reference is
		// taken otherwise.
		if (settings.isDebug() && startupNotification != null && foregroundActive.compareAndSet(false, true)
				&& startForegroundService(false) && Logger.isLoggable(Log.DEBUG)) {
			Logger.debug("-resumeForegroundOnResume: start foreground");
		}
	}
	
	/**
	 * Leave the foreground when the downloads are paused.
	 */
	public boolean leaveForegroundOnPause( ) {
		
		if(Logger.isLoggable(Log.DEBUG)) Logger.debug("-leaveForegroundOnPause");
		// Returns true whenever it flipped foregroundActive off, even if other references keep the
		// foreground up. handleStartIntent calls leaveForeground itself only on a false result,
		// and only when that start did not take the foreground.
		if(settings.isDebug() && foregroundActive.compareAndSet(true, false)) {
			if(leaveForeground() && Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("-leaveForegroundOnPause: stop foreground");
			}
			return true;
		}
		
		return false;
	}

	
	public final void updateForegroundNotification(final int notificationIdInut) {

		// Runs on its own thread under the service monitor. The provider is looked up once and
		// cached; when the requested id differs from the stored one, the startup notice is offered
		// to the provider for reuse and the id is recorded. Example: the first start compares -1
		// with 101 and stores 101, and later calls with 101 change nothing.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (VirtuosoService.this) {
        			if(foregroundNotificationProvider == null) {
                        foregroundNotificationProvider = CommonUtil.getNotificationProvider(VirtuosoService.this);
        			}
        			
        			if(foregroundNotificationProvider != null && getForegroundNotificationId().get() != notificationIdInut) {
        				//Update the foreground notification
        				if(startupNotification != null) {
        					foregroundNotificationProvider.setExistingNotificationForReuse(startupNotification);
        				}
        				getForegroundNotificationId().set(notificationIdInut);
        			}
    			}
			}
		});
		t.start();
	}
	
	public final void applyDownloadFlags(Bundle localCustomNotifierRunner) {
		int flags = localCustomNotifierRunner.getInt("flags");
		Downloader booRadley = downloader;
		
		if(booRadley != null) {
			// Only bits 0x10, 0x20, 0x40, 0x80, 0x200 and 0x800000 trigger a call, and then the
			// whole value is passed on. Example: flags 0x100 alone do nothing, while 0x120
			// forwards 0x120.
			boolean doInterruptOnSettingChange = (flags & 0x20) > 0
            	|| (flags & 0x10) > 0
            	|| (flags & 0x40) > 0
            	|| (flags & 0x80) > 0
            	|| (flags & 0x200) > 0
            	|| (flags & 0x800000) > 0;

			if( doInterruptOnSettingChange){
			
				// A NullPointerException from the engine is swallowed.
				try {
					booRadley.applyFlags(flags);
				} catch (NullPointerException ignored) {}
			}
		}
	}
	
	/**
	 * Handle the setting value changed command.
	 * @param extras bundled parameters.
	 */
	public final void handleSettingsFlags(Bundle extras) {
		
		String authority = extras.getString("com.briridor.virtuososdk.client.pckg");
		
		// bit flags of the changed settings
		int flags = extras.getInt("flags");
		
		// Bit 4 restarts the weekly quota timer even when no downloader exists; every later step
		// needs one.
		if((flags & 4) > 0) {
			resetWeeklyTimer(authority);
		}
		
		if(downloader == null) {
			return;
		}
		
		// Bit 0x10 stops downloads instead of forwarding; the other listed bits forward the full
		// flags. Example: flags 0x14 restart the weekly timer and then call stopDownloads.
		boolean doInterruptOnSettingChange = (flags & 2) > 0
		|| (flags & 1) > 0
		|| (flags & 8) > 0
		|| (flags & 0x10) > 0
		|| (flags & 0x8000) > 0
		|| (flags & 0x1000) > 0
		|| (flags & 0x100) > 0
		|| (flags & 0x200) > 0;
		
		if( doInterruptOnSettingChange){
			if(Logger.isLoggable(Log.DEBUG)) Logger.debug("doInterruptOnSettingChange");

			if((flags & 0x10) > 0) {
				downloader.stopDownloads();
			} else {
				downloader.applyFlags(flags);
			}
		}

		// Bits 0x400, 0x2000 and 0x800 push the current headers, buffer size and retry count into
		// the running engine.
		if( ((flags & 0x400)  > 0)
		||  ((flags & 0x2000)  > 0)
        ||  ((flags & 0x800)  > 0) ) {
        
            downloader.updateSettings(settings.getHeaders(),
							 					settings.getBufferSize(),
							 					settings.getMaxRetries());
		}
        
        // restart the downloader once its cleanup is complete
		if( (flags & 0x200000) >0 ) {
			
			boolean acquired = false; 
			try {
			    // Waits at most 500 ms but carries on either way; hasLock records whether the
			    // permit must be released once cleanup completes.
			    acquired = downloaderLock.tryAcquire(500, TimeUnit.MILLISECONDS);
			} catch (InterruptedException ex) {
			}
			
			final boolean hasLock = acquired;
			
			// The replacement engine is built only after the current engine reports its cleanup
			// complete.
			downloader.setCleanupListener(new CleanupListener() {

                @Override
                public void cleanupComplete() {
        			Context c = getApplicationContext();
					
        			try {
						// The old listener is detached from all four sources, and the ad fetcher
						// detached, before the new engine, playlist manager, listener and
						// observers are built. Unlike createDownloader, initialize runs at once
						// instead of waiting for the registry.
						connectivityMonitor.removeListener(downloaderListener);
						downloaderRegistry.removeListener(downloaderListener);
						eventHub.removeListener(downloaderListener);
						TelemetryReporter.instance.removeListener(downloaderListener);
			    
				    if(pelvaRaController != null) {
				    	pelvaRaController.detach();
				    }
        			
                    downloader = new DownloadEngine(c, clientPackage, downloadEvents, itemBundleProvider, downloaderRegistry, settings, clientRegistration, registry, deviceStateManager, deviceManager);
                    pelvaRaDownloadManager = new PelvaRaDownloadManager(downloader);
                    itemBundleProvider.setPelvaRaDownloadManager(pelvaRaDownloadManager);

		    		// create our new listener
				    downloaderListener = new DownloaderEventListener(c, downloader);

					connectivityMonitor.addListener(downloaderListener);
					downloaderRegistry.addListener(downloaderListener);
					eventHub.addListener(downloaderListener);
					TelemetryReporter.instance.addListener(downloaderListener);

					downloader.initialize();

                    // Pending messages are cleared and the old engine's content observers removed
                    // before new ones are registered against the new engine.
                    clearPendingMessages();
                    unregisterContentObserver();

                    actionObserver = new ServiceActionObserver(c, downloader, clientPackage, VirtuosoService.this);
                    registerReceivers();
                    actionObserver.registerObservers();

                if (adsEnabled) {
							pelvaRaController = new AdMediaFetcher(downloader);
						}
                    }catch (NullPointerException e){
					// A NullPointerException here means releaseResources nulled fields during the
					// restart; it is logged and the permit is still released below.
					if(Logger.isLoggable(Log.DEBUG)) Logger.debug("download restart occurred during service release, resulted in npe");
					}
					if(hasLock) {
						downloaderLock.release();
					}
                }
            });
		}
	}

	public void handleExternalIdChange(Bundle extras){
		String extIDChange = extras.getString("external_device_id");
		clientRegistration.setExternalDeviceId(extIDChange);
		syncBackplane(true, false);
	}

	public void handleDeviceDeregistration(Bundle extras) {
		
		// A missing bundle or device leaves deviceName null for deregisterDevice.
		final Parcelable device = extras == null ? null : extras.getParcelable("backplane_device");
		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String deviceName = device != null ? ((IDownloadDevice) device).getDeviceName() : null;
				
				BackplaneActions.deregisterDevice(getApplicationContext(), deviceName, ClientMessageReceiver.class);
			}
		});
		t.start();
	}

	public void handleNameChange(Bundle extras) {
		
		if(extras == null) {
			return;
		}
		if(!extras.containsKey("nickname")) {
			return;
		}
		
		final String ret = extras.getString("nickname");
		final Parcelable d = extras.getParcelable("backplane_device");
		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Name fallback: the nickname; if that is empty, the given device's name; with no
				// device, this device's id. Example: an empty nickname with no device uses
				// clientRegistration.getDeviceId().
				String deviceName = ret;
				
				if(d != null) {
					IDownloadDevice device = (IDownloadDevice) d;
					if(TextUtils.isEmpty(deviceName)) {
						deviceName = device.getDeviceName();
					}
				} else if(TextUtils.isEmpty(deviceName)) {
					deviceName = clientRegistration.getDeviceId();
				}
	
				// Sent as request type 0, with empty enable and disable lists.
				DownloadSettingsRequestInfo cInfo = new DownloadSettingsRequestInfo(null ,null);
				BackplaneActions.handleDeviceRequest(getApplicationContext(),
						deviceName,
						cInfo,
						0, ClientMessageReceiver.class);
			}
		});
		t.start();
	}

	public void handleDownloadEnable(boolean downloadingState, Bundle extras) {
		
		final Bundle localCustomNotifierRunner = extras;
		final boolean state = downloadingState;
		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String ret = null;
				if(localCustomNotifierRunner != null && localCustomNotifierRunner.containsKey("backplane_device")) {
					ret = ((IDownloadDevice) localCustomNotifierRunner.getParcelable("backplane_device")).getDeviceName();
				}
				
				// A missing or empty device name falls back to this device's id.
				if(TextUtils.isEmpty(ret)) {
					ret = clientRegistration.getDeviceId();
				}
				
				ArrayList<String> enableList = new ArrayList<String>();
				ArrayList<String> disableList = new ArrayList<String>();
			
				// The id goes in exactly one list, enableList for enable requests and disableList
				// otherwise, and is sent as request type 1 with no name.
				if(state) {
					enableList.add(ret);
				} else {
					disableList.add(ret);
				}
	
				DownloadSettingsRequestInfo cInfo = new DownloadSettingsRequestInfo(enableList ,disableList);
	
				BackplaneActions.handleDeviceRequest(getApplicationContext(),
						null,
						cInfo,
						1, ClientMessageReceiver.class);
			}
		});
		t.start();
	}
	
	public void resetWeeklyTimer(String authority) {
		// Restarts the seven-day countdown (604800000 ms) and sends flag 4 to the downloader.
		// Unlike resetCellQuota, it leaves cell_quota_used unchanged.
		mainHandler.removeCallbacks(syncReminder);
		mainHandler.postDelayed(syncReminder, 604800000L);
		Downloader booRadley = downloader;
		if(booRadley != null) {
			booRadley.applyFlags(4);
		}
	}

    /**
     * Register the device with the backplane and, on success, optionally resume downloads.
     * @param createDownloader resume downloads after a successful registration
     */
	public void registerClient(boolean createDownloader) {
	    
	    boolean result = false;
        try{
            if (Logger.isLoggable(Log.DEBUG)) Logger.debug( "Lock held for registration " + System.currentTimeMillis() );

            // The named REGISTER sync lock is held across the registration call and released in
            // finally, so an exception from registerDevice still frees it before propagating.
            ScheduledRequestWorker.acquireSyncLock(getApplicationContext(), "REGISTER");
            ServerResponse response = BackplaneActions.registerDevice(getApplicationContext(), ClientMessageReceiver.class);
            // Success needs the whole response chain to be non-null with a response code of 0; any
            // missing part counts as failure.
            if(response != null && response.isRequestOk() && response.getServerError() != null && response.getServerError().getResponseData() != null
                    && response.getServerError().getResponseData().getResponseCode() == 0) {
                if (Logger.isLoggable(Log.INFO)) Logger.info("registration complete");
                result = true;
            }
        }finally{
            if (Logger.isLoggable(Log.DEBUG)) Logger.debug( "Lock released for registration " + System.currentTimeMillis() );
            ScheduledRequestWorker.releaseSyncLock(getApplicationContext(), "REGISTER");
        }

		// Downloads resume only after a successful registration that asked for them.
		if(result && createDownloader) {
			try {
			    if(Logger.isLoggable(Log.DEBUG)) Logger.debug("Backplane startup success with clean start - resuming downloads to reset state");
				downloaderBinder.resumeDownloads();
			} catch (RemoteException e) {
				Logger.warn("Resume downloads on clean restart threw exception.", e);
			}
		}
		
	}

	/**
	 * Start the registration of this client with the backplane.
	 */
	public void startRegistration(final boolean createDownloader, final String user) {

		// One registration or deregistration runs at a time; see registrationThread.
		if ( registrationThread != null) {
			Logger.warn("registration requst outstanding");
			return;
		}
		
		int f = clientRegistration.getStatusCode();
		
		// A positive status code means already registered. Downloads optionally resume, a forced
		// sync runs and the client gets a DEVICE_REGISTRATION broadcast reporting success, all
		// without calling registerClient.
		if ( f > 0 ) {
			if(Logger.isLoggable(Log.DEBUG)) Logger.debug("client already registered");
			if(createDownloader) {
			    try {
			        if(Logger.isLoggable(Log.DEBUG)) Logger.debug("Backplane startup success with clean start - resuming downloads to reset state");
					downloaderBinder.resumeDownloads();
				} catch (RemoteException e) {
					Logger.warn("Resume downloads on clean restart threw exception.", e);
				}
			}
			syncBackplane(true, false);
			
			Bundle extras = new Bundle();
			extras.putString("com.briridor.virtuososdk.client.pckg", clientPackage);
			extras.putInt("backplane_callback_type", 2);
			extras.putInt("failure_reason_code", 0);
			extras.putBoolean("did_fail", false);
			
			BroadcastHelper.sendBroadcast(clientPackage+".virtuoso.intent.action.DEVICE_REGISTRATION", extras, ClientMessageReceiver.class);
			return;
		}
		
		// Status code 0 issues INSTALL to the download store, and any other code except -2 issues
		// REMOTE_WIPE. Example: -1 wipes, -2 issues nothing.
		if ( f != -2 ) {
            DownloadStore.RemoteCommand command = f == 0 ? DownloadStore.RemoteCommand.INSTALL : DownloadStore.RemoteCommand.REMOTE_WIPE;
            deviceStateManager.handleRemoteCommand(command);
		}

        downloadEnabled = createDownloader;

		// The listener is set before the check thread runs, so a user id that loads meanwhile is
		// still caught by onChange.
		clientRegistration.setListener(this);
		
		Runnable registrationCheck = new Runnable() {
			
			@Override
			public void run() {
				setRegistrationThread(VirtuosoService.this, null);
			    String poo = clientRegistration.getUserId();
			    // Registers now only if the loaded user id equals the requested one. A null
			    // requested user never matches here, which leaves registration to onChange.
			    if(poo != null && poo.equals(user)) {
			        clientRegistration.setListener(null);
					registerClient(createDownloader);
				} else {
					Logger.debug("User not set upon first attempt, waiting on observer");
				}
			}
		};
		registrationThread = new Thread(registrationCheck);
		registrationThread.start();
	}


	/**
	 * Unregister this client from its user with the Backplane.
	 */
	public void startDeregistration() {
		if ( registrationThread != null) {
			Logger.warn("registration requst outstanding");
			return;
		}
		
		// Skipped when the registration status is 0 or below.
		if ( clientRegistration.getStatus() <= 0 ) {
			Logger.debug("deregistering client not registered no point in going further");
			return;
		}
		
		Runnable deregistration = new Runnable() {
			
			@Override
			public void run() {
				setRegistrationThread(VirtuosoService.this, null);

				// Log events are uploaded before the UNREGISTER lock is taken; the lock is then
				// held across unregisterDevice and released in finally.
				BackplaneActions.uploadLogEvents(getApplicationContext());

				try {

					ScheduledRequestWorker.acquireSyncLock(getApplicationContext(), "UNREGISTER");
                    boolean success = BackplaneActions.unregisterDevice(getApplicationContext(), false, ClientMessageReceiver.class, ServiceMessageReceiver.class);
                    if(success) {
                        if ( Logger.isLoggable(Log.INFO) ) Logger.info("unregistration complete");
                    } else {
                        Logger.warn("unregistration failure ");
                    }
                } finally {
                    ScheduledRequestWorker.releaseSyncLock(getApplicationContext(), "UNREGISTER");
                }
			}
		};
		registrationThread = new Thread(deregistration);
		registrationThread.start();
	}

	/**
	 * The lock is waited on for at most 250 ms. Returns false when a downloader already
	 * exists or the lock is unavailable. initialize and the event listener wiring are deferred until the registry reports
	 * loaded. That listener removes itself, so it runs at most once per load.
	 */
	public boolean createDownloader() {
        boolean av = false;

        try {
            av = downloaderLock.tryAcquire(250, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }

        if (av) {

            // The permit is released before returning, so later callers are not blocked by this
            // early exit.
            if (downloader != null) {
                downloaderLock.release();
                if (Logger.isLoggable(Log.INFO)) Logger.info("Not creating downloader - already exists");
                return false;
            }

            if (Logger.isLoggable(Log.INFO)) Logger.info("Creating downloader");

            final Context c = getApplicationContext();

        downloader = new DownloadEngine(c,
                          clientPackage,
                          downloadEvents,
                          itemBundleProvider,
 												downloaderRegistry,
 												settings,
 												clientRegistration,
 												registry,
 												deviceStateManager,
 												deviceManager);
 		
 		// The playlist manager wraps the new engine and is linked into itemBundleProvider so
 		// bundle requests reach it; the ad fetcher exists only when ads are enabled.
 		pelvaRaDownloadManager = new PelvaRaDownloadManager(downloader);
 		itemBundleProvider.setPelvaRaDownloadManager(pelvaRaDownloadManager);
        if(adsEnabled)
            pelvaRaController = new AdMediaFetcher(downloader);

			actionObserver = new ServiceActionObserver(c, downloader, clientPackage, VirtuosoService.this);

			// Initialization waits for the registry load. The observer then swaps
			// downloaderListener, first detaching the old one (possibly onDownloaderLoaded's
			// placeholder without an engine) from all four event sources; exceptions inside are
			// swallowed.
			registry.addObserver(new KeyValueStore.Observer() {
				@Override
				public void registryLoaded() {
					try {
						downloader.initialize();

						// the registry is loaded, this listener is no longer needed
						registry.removeObserver(this);

						if (null != downloaderListener) {
							connectivityMonitor.removeListener(downloaderListener);
							downloaderRegistry.removeListener(downloaderListener);
							eventHub.removeListener(downloaderListener);
							TelemetryReporter.instance.removeListener(downloaderListener);
						}

						// create our new listener
						downloaderListener = new DownloaderEventListener(c, downloader);

						connectivityMonitor.addListener(downloaderListener);
						downloaderRegistry.addListener(downloaderListener);
						eventHub.addListener(downloaderListener);
						TelemetryReporter.instance.addListener(downloaderListener);
					}
					catch(Exception e) {}
				}
			});

			// Content observers are registered before the permit is released, while the engine may
			// still be waiting for the registry.
			actionObserver.registerObservers();
            downloaderLock.release();
        } else {
            if (Logger.isLoggable(Log.DEBUG))
                Logger.info("Not creating downloader, lock unavailable");
        }
        return av;
    }

	public final void checkPrivateIntentFilter() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				// Only for a service that is not exported: if a service in this app's own package
				// resolves Common.startServiceAction, System.exit(0) ends the whole process.
				if (!CommonUtil.isServiceExported(getApplicationContext())) {
					Intent queryIntent = new Intent();
					queryIntent.setAction(Common.startServiceAction);
					
					PackageManager pm = getApplicationContext().getPackageManager();
					List<ResolveInfo> list = pm.queryIntentServices(queryIntent, 0);
					
					for(ResolveInfo resInfo : list) {
						
						String pckgName = resInfo.serviceInfo.packageName;
						
						if(pckgName != null) {
							if(pckgName.equals(getApplicationContext().getPackageName())) {
								//Hard exit
								if(Logger.isLoggable(Log.INFO)) Logger.info("Illegal: private virtuoso must not declare intent filter action + : " + Common.startServiceAction);
								System.exit(0);
							}
						}
					}
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
	
	public final class ServiceNotificationHandler extends BroadcastReceiverMessageHandler.BaseBroadcastHandler {

		public ServiceNotificationHandler() {
			super(CommonUtil.getContext(), ServiceMessageReceiver.class);
		}
		
		@Override
		public void handleMessage( Context c, Intent intent) {

			String action = intent.getAction();

			if ( action == null ) {
				Logger.error(" VirtuosoService-ClientMessageReceiver onReceive(): null action" );
				return;
			}

			if ( Logger.isLoggable(Log.DEBUG)) Logger.debug( "VirtuosoService-ClientMessageReceiver got action ["+action+"]" );

			// The only action handled. A notice from the intent is offered to the provider for
			// reuse; it replaces startupNotification only when one is already set, and is posted
			// at once while a foreground reference is held.
			if(action.equals("virtuoso.intent.action.SERVICE_NOTIFICATION_UPDATE")) {

				Notification notice = ForegroundNotificationReceiver.getForegroundNotification(intent);
				if (notice != null) {
					if(foregroundNotificationProvider != null) {
						foregroundNotificationProvider.setExistingNotificationForReuse(notice);
					}

					if(startupNotification != null) {
						//override the notification but warn if the channel changed
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //API 26 is Oreo ver 8.0
							// On O and later a changed channel id is logged, but the new notice is
							// still used.
							if ((notice.getChannelId() != null)
									&& (startupNotification == null
									|| !notice.getChannelId().equalsIgnoreCase(startupNotification.getChannelId()))) {
								if (Logger.isLoggable(Log.INFO)) Logger.info("ChannelId changed on notification from intent!");
							}
						}

						startupNotification = notice;

						if(Logger.isLoggable(Log.VERBOSE)) Logger.verbose("Copying new notification");

						if(activeForegroundCount.get() > 0) {
							postNotificationUpdate();
						}
					}
				}

			} else {
				Logger.warn( "onReceive(): unknown action: "+action );
			}
		}
	}
	
	public final class ApiReceiverHandler extends BroadcastReceiverMessageHandler.BaseBroadcastHandler {

		public ApiReceiverHandler() {
			super(CommonUtil.getContext(), ServiceMessageReceiver.class);
		}

		@Override
		public void handleMessage(Context c, Intent intent) {

			boolean initiateForeground = false;

			String action = intent.getAction();

			// Actions must start with the client package; other actions are rejected with the same
			// log line as a null action.
			if ((action == null) || !action.startsWith(clientPackage)) {

				Logger.error( "onReceive(): null action" );
				return;
			}

			// Strips the package and the following dot. Example: with client package a.b, the
			// action a.b.virtuoso.intent.action.SETTING_CHANGED becomes
			// virtuoso.intent.action.SETTING_CHANGED.
			String eventType = action.substring(clientPackage.length() + 1);

			if(Logger.isLoggable(Log.DEBUG)) Logger.debug("got action ["+eventType+"]");
			
			// With a startup notice, every event except the five registration, enable and naming
			// requests takes a foreground reference for its duration, and the finally block gives
			// it back.
			if(startupNotification != null) {
				
				//these requests do not download, so they don't need the foreground
				if(!eventType.equals("virtuoso.intent.action.ACTION_DEREGISTER_DEVICE_REQUEST")
						&& !eventType.equals("virtuoso.intent.action.DISABLE_DOWNLOAD_REQUEST")
						&& !eventType.equals("virtuoso.intent.action.ENABLE_DOWNLOAD_REQUEST")
						&& !eventType.equals("virtuoso.intent.action.NAME_CHANGE_REQUEST")
						&& !eventType.equals("virtuoso.intent.action.EXTERNAL_ID_CHANGE_REQUEST")) {

					if(startForegroundService(false)) {
						if(Logger.isLoggable(Log.DEBUG)) Logger.debug( "+ApiReceiverHandler: start foreground");
					}

					// initiateForeground is set whatever startForegroundService returned, so the
					// finally block calls leaveForeground in either case.
					initiateForeground = true;
				}
			}
			
			// Any exception from a handler is logged and swallowed, and the foreground reference
			// is still released.
			try {
				if (eventType.equals("virtuoso.intent.action.SETTING_CHANGED")) {

					Bundle extras = intent.getExtras();

					handleSettingsFlags(extras);
				} else if (eventType.equals("virtuoso.intent.action.BACKPLANE_UPDATED")) {

					Bundle extras = intent.getExtras();
					applyDownloadFlags(extras);

				} else if (eventType.equals("virtuoso.intent.action.ASSET_EXPIRED") || eventType.equals("virtuoso.intent.action.ASSET_DELETED")) {

					Bundle extras = intent.getExtras();
					onItemIdChanged(extras);
					
				} else if (eventType.equals("virtuoso.intent.action.BACKPLANE_DEREGISTER_REQUEST")) {

					startDeregistration();
				} else if (eventType.equals("virtuoso.intent.action.BACKPLANE_STARTUP_REQUEST")) {
				
					Bundle extras = intent.getExtras();
					
					boolean downloadAll = false;
					String user = null;

					if(extras != null) {
						downloadAll = extras.getBoolean("download_enabled");
						user = extras.getString("user");
					}
					
					startRegistration(downloadAll, user);
					
				} else if (eventType.equals("virtuoso.intent.action.NAME_CHANGE_REQUEST")) {
				
					Bundle extras = intent.getExtras();
					handleNameChange(extras);
				} else if (eventType.equals("virtuoso.intent.action.DISABLE_DOWNLOAD_REQUEST")
						|| eventType.equals("virtuoso.intent.action.ENABLE_DOWNLOAD_REQUEST")) {
				
					Bundle extras = intent.getExtras();
					handleDownloadEnable(eventType.equals("virtuoso.intent.action.ENABLE_DOWNLOAD_REQUEST"), extras);
				} else if (eventType.equals("virtuoso.intent.action.ACTION_DEREGISTER_DEVICE_REQUEST")) {
					
					Bundle extras = intent.getExtras();
					handleDeviceDeregistration(extras);
					
				} else if (eventType.equals("virtuoso.intent.action.ACTION_HTTP_SERVER_DOWNLOADED_FILE")) {
					// The finished file is forwarded only when it is present and a downloader is
					// running.
					IAsset file = (IAsset) intent.getParcelableExtra("virtuoso_file_group");
					if(file != null) {
						Downloader processor = downloader;
						if(processor != null) {
							processor.onFileDownloaded(file, intent.getExtras());
						}
					}
				} else if (eventType.equals("virtuoso.intent.action.EXTERNAL_ID_CHANGE_REQUEST")) {
					Bundle extras = intent.getExtras();
					handleExternalIdChange(extras);
				} else if (eventType.equals("virtuoso.intent.action.DEVICE_UNREGISTRATION")) {
					// Device unregistration clears the download store and flushes downloads
					// through the asset store.
					deviceManager.getDownloadStore().clearAll();
					deviceManager.flushDownloads(false, true);
				}else {
					Logger.warn("onReceive(): unknown action: " + eventType);
				}
			}
			catch(Exception e) {
				Logger.warn("Exception caught in ApiReceiver: " + e.getMessage());
			}
			finally {
				// Stop the foreground if we started it before
				if ( initiateForeground ) {
					if(leaveForeground()) {
						if(Logger.isLoggable(Log.DEBUG)) Logger.debug("-ApiReceiverHandler: stop foreground");
					}
				}
			}
		}
	}

	public static final class ServiceMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Logger.isLoggable(Log.VERBOSE)) {
				Logger.verbose("received message, handler is null = %s", getBroadcastMessageHandler() == null);
			}
			// goAsync keeps the broadcast pending after onReceive returns, and its PendingResult
			// goes to the shared handler together with the intent.
			getBroadcastMessageHandler().onReceive(context, intent, goAsync());
		}
	}

	public void onItemIdChanged(Bundle extras) {
		if (extras != null && extras.containsKey("_id")) {
			int id = extras.getInt("_id");
			// Without storage the timer is pulled in to 1 s; the downloader, if any, is told about
			// the removed id either way.
			if (!isStorageAvailable(clientPackage)) {
				resetTimer(1000L);
			}
			Downloader processor = downloader;
			if (processor != null) {
				processor.onItemRemoved(id);
			}
		}
	}

	/**
	 * Logs the active network on a short-lived thread, so onCreate does not wait for it.
	 */
	public final void logNetworkInfo() {
		
		Runnable r = new Runnable() {
		
			@Override
			public void run() {
				ConnectivityManager cm = (ConnectivityManager)VirtuosoService.this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

				if ( cm == null )
					return;

				NetworkInfoLogger.log(cm.getActiveNetworkInfo());
			}
		};
		Thread t  = new Thread(r);
		t.start();
	}

    /**
     * Forwards power and connectivity events to the current downloader.
     */
    public class DownloaderEventListener implements connectivity.PowerMonitor.PowerListener, NetworkMonitor.NetworkListener, EventHub.Observer, TelemetryReporter.Listener {

        private final Context context;        
        /**
         * Captured at construction, this shadows the service field. An old listener keeps
         * forwarding to the engine it was built for until it is removed, and onDownloaderLoaded's
         * placeholder holds null here, so it forwards no power or battery events.
         */
        private final Downloader downloader;

        public DownloaderEventListener(Context context, Downloader downloader) {
            this.context = context.getApplicationContext();
            this.downloader = downloader;

        }

        @Override
        public void isOkay(boolean isOkay ) {

            if (Logger.isLoggable(Log.VERBOSE)) Logger.verbose("received is okay from monitor ["+(isOkay?"true]":"false]"));
            // Only a true signal acts. It reads the current network state, replays it through
            // onConnectivityChange, and forces a sync if the registry records lsyncfail as Fail.
            if(isOkay) {

            	NetworkMonitor monitor = connectivityMonitor;
            	if(monitor == null) {
                    return;
                }

            	NetworkMonitor.NetworkState state = monitor.getNetworkState(context);

            	if(state == null) {
            		return;
            	}

            	onConnectivityChange(state, state.isConnected());

            	//Retry in case of sync fail
                if("Fail".equals(registry.getRegistryValue("lsyncfail"))) {
                    if (Logger.isLoggable(Log.INFO)) Logger.info("retrying sync due to previous failure");
                    syncBackplane(true, true);
                }
            }
        }

        @Override
        public void onBatteryLevelChanged(int level) {

            if (Logger.isLoggable(Log.DEBUG)) Logger.debug("sending onBatteryLevelChanged to downloader");
            if(downloader != null)
                downloader.onBatteryLevelChanged(level);
            
        }
        
        @Override
        public void onPowerConnected() {

            if (Logger.isLoggable(Log.DEBUG)) Logger.debug("sending onPowerConnected to downloader");
            if(downloader != null)
                downloader.onPowerConnected();
            
        }
        
        @Override
        public void onPowerDisconnected() {

            if (Logger.isLoggable(Log.DEBUG)) Logger.debug("sending onPowerDisconnected to downloader");
            if(downloader != null)
                downloader.onPowerDisconnected();
            
        }

        @Override
        public void onConnectivityChange(NetworkMonitor.NetworkState networkState, boolean networkAvailable) {

            if (Logger.isLoggable(Log.VERBOSE)) Logger.verbose("sending onConnectivityChange to downloader");
            if(downloader != null)
                downloader.onConnectivityChange(networkState, networkAvailable);

            // True is passed only when the state reports connected while networkAvailable is
            // false. That same case forces a sync below when no sync failure is recorded and the
            // registration status code is 3.
            lifecycleMonitor.setForeground(!networkAvailable && networkState != null && networkState.isConnected());

            if(!networkAvailable && networkState != null && networkState.isConnected()
					&& TextUtils.isEmpty(registry.getRegistryValue("lsyncfail")) && clientRegistration.getStatusCode() == 3) {
            	syncBackplane(true, true);
			}

			//Only trigger on Wifi connected.
            if(playlistEnabled && networkState.isConnected() && networkState.getType() == ConnectivityManager.TYPE_WIFI){
                // Playlist work is enqueued only when the state reports a connected Wi-Fi network.
                PlaylistWorker.enqueue(getApplicationContext(), false, false);
            }
        }

        @Override
        public void onExternalStorageStateChange(String diskStatus) {
        }
	}
	
	public class DownloadItemProvider extends PelvaRaBundleProvider {
		
		/**
		 * Must be constructed after injection, because super reads the service's deviceManager,
		 * settings, registry and storage.
		 */
		public DownloadItemProvider() {
			
			super(VirtuosoService.this.getApplicationContext(), VirtuosoService.this.deviceManager, VirtuosoService.this.settings,
					VirtuosoService.this.registry, VirtuosoService.this.storage);
		}

		/**
		 * Returns the Bundle of the next items to download, adjusting the foreground state of the service.
		 * Returns null when downloading must not go on.
		 */
		@Override
		public Bundle getItemBundle( ) {

			// super runs outside lock; the foreground and binder decisions below run under it, so
			// they cannot interleave with startBackgroundDownload.
			Bundle b = super.getItemBundle();
			
			synchronized (lock) {

				BindFuture future;
				ServiceBinder.BindResult result;

				// When there are no more items, a held foreground is dropped: the custom notice is
				// cleared, one reference released and the foreground stopped at zero. Otherwise a
				// pending binder future is completed with 0, Downloads complete, and its listener
				// then releases the downloader because the status is not 8.
				if (noMoreItemsAfterItemBundle) {
					if(foregroundActive.get()) {

						if(Logger.isLoggable(Log.DEBUG))Logger.debug( "-getItemBundle: in foreground check");
						VirtuosoService.this.clearForegroundNotification();

						if(foregroundActive.compareAndSet(true, false)) {
							AtomicInteger activeCount = activeForegroundCount;

							if(activeCount.decrementAndGet() <= 0) {
								activeCount.compareAndSet(-1, 0);
								VirtuosoService.this.stopForeground(true);
								if(Logger.isLoggable(Log.DEBUG)) Logger.debug( "-getItemBundle: stop foreground");
								return b;
							}
							if (Logger.isLoggable(Log.DEBUG)) Logger.debug("-getItemBundle: not stopping foreground, activeForegroundCount: " + activeCount.get());
						}
						return b;
					}

					future = pendingDownload;
					if(future == null) {
						if (!foregroundAvailable.get()) {
							Logger.warn("No more items in item bundle was received when the service is not in foreground or background mode");
						}
						return b;
					}
					result = new ServiceBinder.BindResult(0, "Downloads complete");
				} else {
					// When items remain and registration is status 1 and enabled, foreground mode
					// takes the foreground for downloading. Binder mode passes the bundle on only
					// while a binder future exists.
					if(clientRegistration.getStatus() == 1 && clientRegistration.isEnabled()) {
						if(foregroundAvailable.get()) {
							Downloader processor = downloader;
							// With settings.isDebug(), a missing engine or status 2 keeps the
							// bundle without taking the foreground.
							if((processor == null || processor.getStatus() == 2) && settings.isDebug()) {
								return b;
							}

							if(!foregroundActive.compareAndSet(false, true)) {
								return b;
							}

							// On success the bundle goes out in the foreground. A false result
							// from the startForeground failure path has already switched
							// foreground mode off, so the flag is undone, background download work
							// is scheduled and null is returned to stop this engine.
							if(startForegroundService(false)) {
								if(Logger.isLoggable(Log.DEBUG)) Logger.debug( "-getItemBundle: start foreground");
								return b;
							}

							if(Logger.isLoggable(Log.DEBUG)) Logger.debug( "-getItemBundle: foreground unavailable, overriding to null bundle");
							foregroundActive.compareAndSet(true, false);

							WorkScheduler scheduler = new WorkScheduler(true);
							scheduler.scheduleBackgroundDownload();
						} else {
							if(pendingDownload != null) {
								if (Logger.isLoggable(Log.DEBUG))
									Logger.debug("Background download starting downloader on item bundle");
								return b;
							}
							// Neither mode applies, so returning null stops the engine.
							Logger.warn("Cancelling downloader being provided item bundle when the service is not in foreground or background mode");
						}
						return null;
					}

					// Registration not ready: the same foreground drop as above, or completion of
					// a binder future with 0, Downloads disabled.
					if(foregroundActive.get()) {

						if(Logger.isLoggable(Log.DEBUG))Logger.debug( "-getItemBundle: download not available");
						VirtuosoService.this.clearForegroundNotification();

						if(foregroundActive.compareAndSet(true, false)) {
							AtomicInteger activeCount = activeForegroundCount;

							if(activeCount.decrementAndGet() <= 0) {
								activeCount.compareAndSet(-1, 0);
								VirtuosoService.this.stopForeground(true);
								if(Logger.isLoggable(Log.DEBUG)) Logger.debug( "-getItemBundle: stop foreground");
								return b;
							}
							if (Logger.isLoggable(Log.DEBUG)) Logger.debug("-getItemBundle: not stopping foreground, activeForegroundCount: " + activeCount.get());
						}
						return b;
					}

					future = pendingDownload;
					if(future == null) {
						return b;
					}
					result = new ServiceBinder.BindResult(0, "Downloads disabled");
				}

				future.complete(result);
				return b;
			}
		}
	}

    public static class ServiceActionObserver extends ContentObserver {

        public ServiceActionObserver(Context c, Downloader downloader, String authority, VirtuosoService service) {
        	
            // Bound to mainHandler, so onChange runs on the main thread; the service's mainHandler
            // must exist before construction.
            super(getMainHandler(service));
            context = c;
            this.downloader = downloader;
            this.authority = authority;
            this.service = service;
        }
        
        private final Context context;
        private final Downloader downloader;
        private final String authority;
        private final VirtuosoService service;
        
        public void registerObservers() {
            // Each URI is registered with descendants, so a path such as dq/pause/42 also reaches
            // this observer.
            context.getContentResolver().registerContentObserver(Uri.parse("content://"+authority+"/downloads/flush"), true, this);
            context.getContentResolver().registerContentObserver(Uri.parse("content://"+authority+"/downloads/flush_complete"), true, this);
            context.getContentResolver().registerContentObserver(Uri.parse("content://"+authority+"/dq/removal"), true, this);
            context.getContentResolver().registerContentObserver(Uri.parse("content://"+authority+"/dq/pause"), true, this);
            context.getContentResolver().registerContentObserver(Uri.parse("content://"+authority+"/dq/cancelparse"), true, this);
            context.getContentResolver().registerContentObserver(Uri.parse("content://"+authority+"/dq/remoteremoval"), true, this);

			context.getContentResolver().registerContentObserver(Uri.parse("content://"+authority+"/dq/switch"), true, this);
            context.getContentResolver().registerContentObserver(Uri.parse("content://"+authority+"/queue/queuedAssets"), true, this);
            context.getContentResolver().registerContentObserver(Uri.parse("content://"+authority+"/assets/pelvara"), true, this);

            if (service.adsEnabled) {
                context.getContentResolver().registerContentObserver(AdVideoContract.AdVideo.getNextContentUri(authority), true, this);
            }
        }

        public void unregisterObservers() {
            // One call removes this observer from every URI it was registered for.
            context.getContentResolver().unregisterContentObserver(this);
        }
        
        @Override
        public void onChange(boolean selfChange) {

            // Delegating with a null uri makes the one-argument form return without acting.
            this.onChange(selfChange, null);
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {

            if ( uri == null || TextUtils.isEmpty(uri.getPath()) ) {
                return;
            }

            String lastSegment;
            try {
                lastSegment = uri.getLastPathSegment();

                if(Logger.isLoggable(Log.DEBUG))Logger.debug( "Service Action Observer handling: " + lastSegment);
                // Dispatch is by last path segment, and flush_complete also drops one foreground
                // reference. The engine used is the one captured at construction, while pelvara
                // and next go through the service's current fields.
                if (lastSegment.equals("flush")) {
                    downloader.flushDownloads();
                } else if (lastSegment.equals("flush_complete")) {
                    downloader.onFlushComplete();
                    service.leaveForeground();
                } else if (lastSegment.equals("removal")) {
                    downloader.onRemoval(false);
                } else if (lastSegment.equals("remoteremoval")) {
                    downloader.onRemoval(true);
                } else if (lastSegment.equals("cancelparse") || lastSegment.equals("switch")) {
                    downloader.startEngine();
                } else if (lastSegment.equals("queuedAssets")) {
                    if(downloader.getStatus() == 2) {
                        downloader.startEngine();
                    }
                } else if (lastSegment.equals("pelvara")) {
                    service.pelvaRaDownloadManager.newItem();
                }else if (lastSegment.equals("next")) {
                    service.pelvaRaController.requestRefresh();
                } else  { //assume pause
                    List<String> pathSegments = uri.getPathSegments();
                    if(pathSegments.size() > 1) {
                        String secondSegment = pathSegments.get(pathSegments.size() - 2);
                        if(secondSegment.equals("pause")) {
                            try
                            {
                                int mediaId = Integer.parseInt(lastSegment);
                                downloader.pauseItem(mediaId);
                            }
                            catch(Exception ignored)
                            {
                                Logger.warn("Exception handing pause item in content observer");
                            }
                        }
                    }
                }
            } catch (NullPointerException e) {
            }
        }


    }

	@Override
	public void onAssetEvent( String action, Bundle extras, IAsset file) {
		// Rebuilds an intent from the action and extras. If the provider handles it, its notice
		// becomes foregroundNotification, and a null notice means the startup notice is used. Any
		// Throwable from the provider is logged, and the update is posted regardless.
		if(foregroundNotificationProvider != null) {
			try {
				Context context = CommonUtil.getContext();
				Intent intent = new Intent();
				intent.setAction(action);
				if(extras != null) {
					intent.putExtras(extras);
				}
				
				if(foregroundNotificationProvider.handlesIntent(context, intent)
						&& (foregroundNotification = foregroundNotificationProvider.getForegroundServiceNotification(CommonUtil.getContext(), file, intent)) == null) {
					Logger.warn("service foreground notice is null, falling back to startup notice");
				}
			} catch (Throwable e) {
			    Logger.warn("Exception caught in generating service foreground notification " + e.getMessage());
			}
		}
	    postNotificationUpdate();
	}


	public static void resetForegroundNotification(VirtuosoService service) {
		service.clearForegroundNotification();
	}

	public static void handleBackplaneUpdate(VirtuosoService service, Bundle mLocalCustomNotifierRunner) {
		service.applyDownloadFlags(mLocalCustomNotifierRunner);
	}
	
	public static EventHub getEventHub(VirtuosoService service) {
		return service.eventHub;
	}

	public static void updateNotification(VirtuosoService service) {
		service.postNotificationUpdate();
	}
	
	public static void cancelPendingMessages(VirtuosoService service) {
		service.clearPendingMessages();
	}

	public static void unregisterContentObserver(VirtuosoService virtuosoService) {
		virtuosoService.unregisterContentObserver();
	}

	public static boolean isPlaylistEnabled(VirtuosoService service) {
		return service.playlistEnabled;
	}

	public static void registerReceiversFor(VirtuosoService service) {
		service.registerReceivers();
	}

	/**
	 * ServiceActionObserver's constructor uses this to obtain its handler.
	 */
	public static Handler getMainHandler(VirtuosoService service) {
		return service.mainHandler;
	}

	public static AtomicBoolean getStarted(VirtuosoService service) {
		return service.started;
	}

	public static Notification getStartupNotification() {
		return startupNotification;
	}
	
	public static Notification setStartupNotification(Notification notification) {
		startupNotification = notification;
		return notification;
	}
	
	public static IForegroundNotificationProvider getForegroundNotificationProvider(VirtuosoService service) {
		return service.foregroundNotificationProvider;
	}

	public static IForegroundNotificationProvider setForegroundNotificationProvider(VirtuosoService service, IForegroundNotificationProvider foregroundNotificationProvider) {
		service.foregroundNotificationProvider = foregroundNotificationProvider;
		return foregroundNotificationProvider;
	}
	
	public static Object getLock(VirtuosoService service) {
		return service.lock;
	}

	/**
	 * The registration runnables use this to clear the outstanding-request marker as their first
	 * step.
	 */
	public static Thread setRegistrationThread(VirtuosoService service, Thread thread) {
		service.registrationThread = thread;
		return thread;
	}

	public static AtomicInteger getForegroundNotificationId() {
		return foregroundNotificationId;
	}

	private void onDownloaderLoaded(final Context c) {
		// Skipped when connectivityMonitor is null, as after releaseResources. The listener built
		// here has no engine; createDownloader swaps it for one bound to the new engine once the
		// registry loads. Exceptions are logged at debug level.
		if (connectivityMonitor != null) {
			try {
				downloaderListener = new DownloaderEventListener(c, null);
				connectivityMonitor.addListener(downloaderListener);
				downloaderRegistry.addListener(downloaderListener);
				eventHub.addListener(downloaderListener);
				TelemetryReporter.instance.addListener(downloaderListener);

				// Then the weekly quota reminder is scheduled, and the download root is created
				// from the configured path and storage type.
				scheduleSyncReminder();

				CommonUtil.StoragePaths.ensureRootExists(CommonUtil.getContext(),
						settings.getDestinationPath(),
						settings.isExternal());

			} catch (Exception e) {
				Logger.debug("Catching exception upon startup callback: " + e.getMessage());
			}
		}
	}

	public static void handleSettingChange(VirtuosoService service, Bundle extras) {
		service.handleSettingsFlags(extras);
	}
	
	public static void dispatchTimerMessage(VirtuosoService service, Message msg) {
		service.dispatchTimerMessage(msg);
	}
	
	public static void runCellQuotaReset(VirtuosoService service, SyncReminderTask task, boolean notifyDownloader) {
		service.resetCellQuota(task, notifyDownloader);
	}
}
