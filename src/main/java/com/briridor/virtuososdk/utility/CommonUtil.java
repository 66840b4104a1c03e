package com.briridor.virtuososdk.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Configuration;

import com.briridor.common.utility.FileUtils;
import com.briridor.common.utility.Logger;
import com.briridor.common.utility.SdkConfig;
import com.briridor.virtuososdk.client.IBackgroundProcessingManager;
import com.briridor.virtuososdk.client.IForegroundNotificationProvider;
import com.briridor.virtuososdk.client.ISettings;
import com.briridor.virtuososdk.client.drm.ILicenseManager;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.service.VirtuosoService;
import com.briridor.virtuososdk.service.VirtuosoServiceStarter;

import backplane2.ServerResponse;
import app.download3.CacheManager;
import connectivity.NetworkMonitor;
import connectivity.Representation;
import device.BatteryStatus;
import device.PersistentCookieStore;
import download.service.DownloadAsset;
import fs.KeyValueStore;
import fs.PowerMonitor;
import stream.StreamUtil;
import app.injection.AppInfo;
import app.injection.SdkSettings;
import injection.SettingsProvider;
import app.injection.VirtuosoComponent;
import app.injection.VirtuosoInjector;
import download.LicenseChecker;
import androidx.core.content.ContextCompat;
import androidx.work.WorkManager;
import startup.SdkInitializer;
import storage.TelemetryReporter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtil {    
    
	/** Static reference to the application context, shared across the SDK.
	 */
	public static Context appContext;

	public static IEngVSegmentedFile segmentedFile;
	public static long timestamp;
	/**
	 * Retrieve the static app context for the application.
	 * @return the context, may be null if not set
	 */
	public static Context getAppContext()
	{
		return appContext;
	}
	
	/**
	 * Set the app context
	 * @param appcxt
	 */
	public static void setAppContext(Context appcxt)
	{
		appContext = appcxt;
	}
	
	public static int errorCodeFor(int status)
	{
		int rc;
		// Only 17 maps to 27. Every other status maps to 14.
		if (status == 17)
			rc = 27;
		else
			rc = 14;
		return rc;
	}
	
	/**
	 * Test if a string is a valid UUID.
	 * @param value the string to test
	 * @return true if it matches the UUID format
	 */
	public static boolean isValidUuid(String value) {
		// The whole string must match: 8-4-4-4-12 hex digits in either case, with no braces. A
		// null value throws NullPointerException.
		return value.matches("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
	}
	
	public static double bytesToMegabytes(double bytes)
	{
		if (bytes < 0)
		{
			// -1000 is passed through, any other negative value maps to -1
			if ((int) bytes == -1000)
				return -1000;
			// The int cast truncates, so -1000.4 also passes through as -1000.
			return -1;
		}
		// 5,242,880 bytes gives 5.0.
		double mega = bytes / 1024 / 1024;
		return mega;
	}
	
	/* sdk manifest parsing */
	public static SdkManifestConfig sdkSettings = null;
	
	public static class SdkManifestConfig
	{
		public String clientPackage;
		public boolean adSupportEnabled;
        public boolean autoDownloadEnabled;
		public boolean clientHttpServiceEnabled;
        public String licenseManagerName;
        public String backgroundManagerName;
        public String notificationProviderName;
		public boolean persistentCookiesDisabled;
		public boolean backplaneDisabled;
		public boolean blockOnErrorEnabled;
		public boolean duplicateAssetsAllowed;
		public boolean androidOLicenseAllowed;
		// Placeholder: no meta-data key for this switch is known; the caller's max bitrate applies.
		public boolean maxBitrateEnabled = true;

		public SdkManifestConfig()
		{
			try
			{
				// parse the application meta data
				Context context = CommonUtil.getAppContext();
				// setAppContext must have run first. A missing package becomes a RuntimeException,
				// so SDK start-up fails instead of running without configuration.
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(CommonUtil.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
				Bundle aBundle = ai.metaData;
				clientPackage = aBundle.getString("com.briridor.virtuososdk.client.pckg");
				adSupportEnabled = aBundle.getBoolean("com.briridor.virtuososdk.adsupport.enabled", false);
                autoDownloadEnabled = aBundle.getBoolean("com.briridor.virtuososdk.autodownload.enabled", false);
				// Only clientHttpServiceEnabled defaults to true. Every other flag, including the
				// two read without an explicit default, is false when its key is absent.
				clientHttpServiceEnabled = aBundle.getBoolean("com.briridor.virtuososdk.clienthttpservice.enabled", true);
	            // The manifest key for each pluggable class name is the matching default*Name
	            // string, so changing that string changes which meta-data entry is read.
	            licenseManagerName = aBundle.getString(CommonUtil.getDefaultLicenseManagerName());
                backgroundManagerName = aBundle.getString(CommonUtil.getDefaultBackgroundManagerName());
				notificationProviderName = aBundle.getString(CommonUtil.getDefaultNotificationProviderName());
				persistentCookiesDisabled = aBundle.getBoolean("com.briridor.virtuososdk.persistentcookiemanager.disabled", false);
				backplaneDisabled = aBundle.getBoolean("com.briridor.virtuososdk.backplane.disabled");
				blockOnErrorEnabled = aBundle.getBoolean("com.briridor.virtuososdk.queue.blockonerror.enabled");
				duplicateAssetsAllowed = aBundle.getBoolean("com.briridor.virtuososdk.asset.duplicate_allowed", false);
				androidOLicenseAllowed = aBundle.getBoolean("com.briridor.virtuososdk.client.drm.android_o_license_allowed", false);
			}
			catch (PackageManager.NameNotFoundException e) {
				Logger.error("Could not get manifest details to start SDK " + e.getMessage());
				throw new RuntimeException("Cannot retrieve SDK authority", e);
			}
		}
	}

	/**
	 * Gets the parsed manifest configuration, creating it on first use.
	 *
	 * @return the manifest configuration
	 */
	public static SdkManifestConfig getSdkSettings()
	{
		if (sdkSettings == null)
		{
			// All lazy singletons in this class lock on the shared LooperThread instance. The
			// second null check inside the lock keeps two racing callers from both building an
			// instance.
			synchronized (handlerThread)
			{
				if (sdkSettings == null)
				{
					sdkSettings = new SdkManifestConfig();
				}
			}
		}
		return sdkSettings;
	}
	
	/**
	 * Store single instance for looper thread
	 */
	public static final LooperThread handlerThread = LooperThread.InstanceHolder.instance;

	/**
	 * Gets the handler thread.
	 *
	 * @return the handler thread
	 */
	public static LooperThread getHandlerThread()
	{
		return handlerThread;
	}
	
	/**
	 * Starting the worker at class load does not make its handler ready. Code that reads the
	 * handler directly rather than through post can see null until the worker has run.
	 */
	static
	{
		handlerThread.start();
	}

	public static VirtuosoInjector component = null;

	/**
	 * Gets the dependency injection component, creating it on first use.
	 *
	 * @return the component, or null if the application context is not available
	 */
	public static VirtuosoInjector getComponent()
	{
		if (component == null)
		{
			synchronized (handlerThread)
			{
				if (component == null)
				{
					Context context = getAppContext();
					// With no application context the component stays null, and it is built on a
					// later call once setAppContext has run.
					if (context != null)
					{
						component = VirtuosoComponent.builder().setAppInfo(new AppInfo(context)).build();
					}
					else
					{
						Logger.error("Cannot construct DI Component as applicationContext is not available");
					}
				}
			}
		}
		return component;
	}

	public static SettingsProvider settingsProvider = null;

	/**
	 * Gets the settings provider, creating it on first use.
	 *
	 * @return the settings provider
	 */
	public static SettingsProvider getSettingsProvider()
	{
		if (settingsProvider == null)
		{
			synchronized (handlerThread)
			{
				if (settingsProvider == null)
				{
					settingsProvider = new SettingsProvider();
				}
			}
		}
		return settingsProvider;
	}

	/**
	 * The SDK's log levels: java.util.logging levels under the SDK's names, each with the Android
	 * log priority that logcat output uses.
	 */
	public static class CnCLogLevel extends java.util.logging.Level
	{
		public static final CnCLogLevel VERBOSE = new CnCLogLevel("VERBOSE", 300);
		public static final CnCLogLevel DEBUG = new CnCLogLevel("DEBUG", 500);
		public static final CnCLogLevel INFO = new CnCLogLevel("INFO", 800);
		public static final CnCLogLevel NOTICE = new CnCLogLevel("NOTICE", 850);
		public static final CnCLogLevel WARN = new CnCLogLevel("WARN", 900);
		public static final CnCLogLevel ERROR = new CnCLogLevel("ERROR", 1000);
		public static final CnCLogLevel FATAL = new CnCLogLevel("FATAL", 1100);

		public static final CnCLogLevel[] LEVELS = { VERBOSE, DEBUG, INFO, NOTICE, WARN, ERROR, FATAL };

		protected CnCLogLevel(String name, int value)
		{
			super(name, value);
		}

		/** The highest level whose value is not above the given one (VERBOSE when all are). */
		public static CnCLogLevel fromValue(int value)
		{
			CnCLogLevel result = VERBOSE;
			for (CnCLogLevel level : LEVELS)
			{
				if (level.intValue() <= value)
				{
					result = level;
				}
			}
			return result;
		}

		/** The Android log priority (android.util.Log.VERBOSE ... ASSERT) of a level. */
		public static int toAndroidPriority(java.util.logging.Level level)
		{
			int value = level.intValue();
			if (value < DEBUG.intValue()) return Log.VERBOSE;
			if (value < INFO.intValue()) return Log.DEBUG;
			if (value < WARN.intValue()) return Log.INFO;
			if (value < ERROR.intValue()) return Log.WARN;
			if (value < FATAL.intValue()) return Log.ERROR;
			return Log.ASSERT;
		}
	}

	public static SdkSettings serviceHelper = null;

	/**
	 * The SDK's components for code that is not injected (asset store, clock, settings, ...),
	 * filled from the dependency injection component when first asked for.
	 */
	public static SdkSettings getServiceHelper()
	{
		if (serviceHelper == null)
		{
			synchronized (handlerThread)
			{
				if (serviceHelper == null)
				{
					serviceHelper = new SdkSettings();
				}
			}
		}
		return serviceHelper;
	}

	/** The same as {@link #getServiceHelper()}. */
	public static SdkSettings getServiceHelperStatic()
	{
		return getServiceHelper();
	}
	
	/**
	 * Compute megabytes to bytes.
	 *
	 * @param megabytes the megabytes
	 * @return -1 for no limit
	 */
	public static long megabytesToBytes( long megabytes )
	{
		// Any negative input gives -1. 5 MB gives 5,242,880 bytes. Inputs above about 8.8 million
		// million MB overflow the long.
		if (megabytes < 0)
			return -1;
		else
			return megabytes * 1024 * 1024;
	}
	
	public static final class FileSizes
	{		
		/**
		 * Gets the file size.
		 *
		 * @param file the file
		 * @return the file size
		 */
		public static long getFileSize(File file)
		{
			// A missing file counts as 0 bytes, the same as an empty file.
			if(file.exists())
			{
				return file.length();
			}
			return 0;
		}
	}
	
	/**
	 * Gets the client package from the application meta data.
	 *
	 * @return the client package
	 */
	public static String getClientPackage(Context context)
	{
		// The cache is filled only while it still holds its initial empty string, and an empty
		// lookup result makes later calls repeat the lookup. If the package lookup throws, the
		// value read from the cache is returned.
		String cp = cachedClientPackage.get();
		if (TextUtils.isEmpty(cp))
		{
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle aBundle = ai.metaData;
				cp = aBundle.getString("com.briridor.virtuososdk.client.pckg");
				// set cache for next time
				cachedClientPackage.compareAndSet("", cp);
			} catch (PackageManager.NameNotFoundException e) 
			{
				if (Logger.isLoggable(Log.VERBOSE)) {
					Logger.verbose("This exception was handled gracefully.  It is logged here for tracking purposes.", e);
                }
			}
		}
		return cp;
	}
	
    public static final AtomicReference<String> cachedClientPackage = new AtomicReference<String>("");

    public static int cachedBackgroundState = -1;

    /**
     * Method to check if the cookie manager should be disabled off. 
     *
     * @return true, if it is it should be disabled off.
     */
    public static boolean isCookieManagerDisabled(Context context)
    {
    	if (cachedBackgroundState < 0)
    	{
        	// -1 means not yet read. Afterwards 1 means disabled and 0 enabled, read from the
        	// manifest once. The context argument is not used.
        	cachedBackgroundState = getSdkSettings().persistentCookiesDisabled ? 1:0;     		
    	}
    	if (cachedBackgroundState == 1)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }

    public static PersistentCookieStore cookieStore = null;

    /**
     * Installs a persistent cookie manager as the default cookie handler, keeping
     * the cookies and policy of an existing java.net.CookieManager.
     *
     * @param context the context
     */
    public static void setupCookieManager(Context context)
    {
    	if (!isCookieManagerDisabled(context))
    	{
    		try
    		{
    			// Once a persistent store exists and a default handler is installed, later calls
    			// do nothing.
    			if (cookieStore != null && CookieHandler.getDefault() != null)
    			{
    				return;
    			}
    			CookieHandler handler = CookieHandler.getDefault();
    			CookieStore store = null;
    			if (handler != null)
    			{
    				if (handler instanceof CookieManager)
    				{
    					store = ((CookieManager) handler).getCookieStore();
    				}
    				else
    				{
    					Logger.warn("Cannot extract cookie store from previous cookie manager as it is not derived from java.net.CookieManager");
    				}
    			}
    			// The cookies of a previous java.net.CookieManager go into the new persistent
    			// store, so cookies set before this call are kept.
    			cookieStore = PersistentCookieStore.create(getAppContext(), getClientPackage(getAppContext()), store);
    			CookiePolicy policy = CookiePolicy.ACCEPT_ALL;
    			if (handler instanceof CookieManager)
    			{
    				// reuse the policy of the existing manager
    				try
    				{
    					// Reflection reads the private policyCallback field of the existing
    					// manager. If that fails, the new manager accepts all cookies.
    					Field declaredField = handler.getClass().getDeclaredField("policyCallback");
    					declaredField.setAccessible(true);
    					policy = (CookiePolicy) declaredField.get(handler);
    				}
    				catch (Exception e)
    				{
    					Logger.warn("Could not extract cookie policy from existing CookieManager");
    				}
    			}
    			// A SecurityException here is logged and leaves the previous handler in place.
    			CookieHandler.setDefault(new CookieManager(cookieStore, policy));
    		}
    		catch (SecurityException e)
    		{
    			Logger.warn("Cookies unavailable due to security exception");
    		}
    	}
    }
	
	/**
	 * Meta data for setting license manager class name
	 */
	public static String defaultLicenseManagerName = "com.briridor.virtuososdk.license.manager.impl";
    
    public static String getDefaultLicenseManagerName()
    {
        return defaultLicenseManagerName;
    }
    public static final AtomicReference<String> cachedLicenseManagerName = new AtomicReference<String>("");
    public static final AtomicReference<Class<? extends ILicenseManager>> licenseManagerClass = new AtomicReference<Class<? extends ILicenseManager>>(null);
    public static final AtomicBoolean licenseManagerLoadFailed = new AtomicBoolean(false);
    
	/**
	 * Get the license manager class defined
	 * @return null if there is not license manager defined, otherwise the class defined
	 */
	@SuppressWarnings("unchecked")
	public static Class<? extends ILicenseManager> getLicenseManagerClass(Context context)
	{
		// The load-failed flag is set after the first attempt whether or not the class loaded, so
		// it really means "already tried". Later calls return the cached class, or null, without
		// reading the manifest or loading again.
		if (licenseManagerLoadFailed.get())
			return licenseManagerClass.get();
			
		String licenseManagerClassName = cachedLicenseManagerName.get();
		
		if (TextUtils.isEmpty(licenseManagerClassName))
		{
			licenseManagerClassName = getSdkSettings().licenseManagerName;
			if (licenseManagerClassName != null)
			{
				cachedLicenseManagerName.compareAndSet("", licenseManagerClassName);
			}
			else
			{
				if (Logger.isLoggable(Log.DEBUG	)) {
					Logger.debug("getLicenseManager was null. Handled gracefully.  It is logged here for tracking purposes.");
				}
				// No class name in the manifest: the flag is set and every later call returns
				// null.
				licenseManagerLoadFailed.compareAndSet(false, true);
			}
		}
		Class<? extends ILicenseManager> mgr = null;
		if (!TextUtils.isEmpty(licenseManagerClassName))
		{
			try
			{
				Class<?> lmc = loadClass(context, licenseManagerClassName);
				mgr = (Class<? extends ILicenseManager>) lmc.asSubclass(com.briridor.virtuososdk.client.drm.ILicenseManager.class);
				// set cache for next time
				licenseManagerClass.compareAndSet(null, mgr);
			}
			catch(Exception e)
			{
				if (Logger.isLoggable(Log.DEBUG	)) {
					Logger.debug("getLicenseManager exception was handled gracefully and is reported for tracking.", e);
				}
			}
			// Runs after both the success path and the exception path.
			licenseManagerLoadFailed.compareAndSet(false, true);
		}

		return mgr;
	}

    public static ILicenseManager getLicenseManager(Context context)
    {
		ILicenseManager licenseManagerInstance = null;
		Class<? extends ILicenseManager> licenseManagerType = getLicenseManagerClass(context);
		if (licenseManagerType != null)
		{
        	try {
        			// A new instance is made on every call. The class needs an accessible
        			// no-argument constructor, and any failure yields null.
        			licenseManagerInstance = licenseManagerType.newInstance();
        	} catch (Exception e) {
				if (Logger.isLoggable(Log.DEBUG	)) {
					Logger.debug("getLicenseManager exception was handled. Logged here for tracking purposes.", e);
				}
            }
		}
		return licenseManagerInstance;
    }
    
	/**
	 * Meta data for foreground notification provider class name
	 */
	public static String defaultNotificationProviderName = "com.briridor.virtuososdk.notification.provider.impl";
	public static final AtomicReference<String> cachedNotificationProviderName = new AtomicReference<String>("");
	public static final AtomicReference<Class<? extends IForegroundNotificationProvider>> notificationProviderClass = new AtomicReference<Class<? extends IForegroundNotificationProvider>>(null);
	public static final AtomicBoolean notificationProviderLoadFailed = new AtomicBoolean(false);
	   
	public static String getDefaultNotificationProviderName()
	{
	    return defaultNotificationProviderName;
	}
	/**
	 * Get the class of the notification provider defined for foreground service
	 * @param context the application context
	 * @return null if there is not provider defined, otherwise the class
	 */
	@SuppressWarnings("unchecked")
	public static Class<? extends IForegroundNotificationProvider> getNotificationProviderClass(Context context)
	{
		// Same one-attempt caching as getLicenseManagerClass.
		if (notificationProviderLoadFailed.get())
			return notificationProviderClass.get();

		String notificationProviderClassName = cachedNotificationProviderName.get();
			
		if (TextUtils.isEmpty(notificationProviderClassName))
		{
			notificationProviderClassName = getSdkSettings().notificationProviderName;
			if (notificationProviderClassName != null)
			{
				cachedNotificationProviderName.compareAndSet("", notificationProviderClassName);
			}
			else
			{
				if (Logger.isLoggable(Log.DEBUG	)) {
					Logger.debug("notification provider was null. Handled gracefully.  It is logged here for tracking purposes.");
				}
				notificationProviderLoadFailed.compareAndSet(false, true);
			}
		}
		Class<? extends IForegroundNotificationProvider> mgr = null;
		if (!TextUtils.isEmpty(notificationProviderClassName))
		{
			try
			{
				Class<?> p = loadClass(context, notificationProviderClassName);
				mgr = (Class<? extends IForegroundNotificationProvider>) p.asSubclass(com.briridor.virtuososdk.client.IForegroundNotificationProvider.class);
				// set cache for next time
				notificationProviderClass.compareAndSet(null, mgr);
			}
			catch(Exception e)
			{
				if (Logger.isLoggable(Log.DEBUG	)) {
					Logger.debug("notification provider exception was handled gracefully and is reported for tracking.", e);
				}
			}
			notificationProviderLoadFailed.compareAndSet(false, true);
		}

	    return mgr;
	}
	
	public static IForegroundNotificationProvider getNotificationProvider(final Context context)
	{
		Class<? extends IForegroundNotificationProvider> providerType = getNotificationProviderClass(context);
    	if (providerType != null)
    	{
    		try {
    			IForegroundNotificationProvider provider = providerType.newInstance();
				// The provider is initialized with the caller's context before it is returned. If
				// construction or initialize throws, null is returned.
				provider.initialize(context);
				return provider;
			} catch (Exception e) {
				if (Logger.isLoggable(Log.DEBUG	)) {
					Logger.error("Exception was encountered while trying to fetch the notification provider for the application. The downloader service will not work without the Notification Provider being defined.", e);
				}
			}
    	}
    	return null;
	}
	
	/**
	 * Meta data for setting background procesing manager class name 
	 */
	public static String defaultBackgroundManagerName = "com.briridor.virtuososdk.background.manager.impl";
    
    public static String getDefaultBackgroundManagerName()
    {
        return defaultBackgroundManagerName;
    }
    public static final AtomicReference<String> cachedBackgroundManagerName = new AtomicReference<String>("");
    public static final AtomicReference<Class<? extends IBackgroundProcessingManager>> backgroundManagerClass = new AtomicReference<Class<? extends IBackgroundProcessingManager>>(null);
    public static final AtomicBoolean backgroundManagerLoadFailed = new AtomicBoolean(false);
    
	/**
	 * Get the background processing manager class defined
	 * @return null if there is no background processing manager defined, otherwise the class defined
	 */
	@SuppressWarnings("unchecked")
	public static Class<? extends IBackgroundProcessingManager> getBackgroundProcessingManagerClass(Context context)
	{
		// Same one-attempt caching as getLicenseManagerClass.
		if (backgroundManagerLoadFailed.get())
			return backgroundManagerClass.get();
			
		String backgroundManagerClassName = cachedBackgroundManagerName.get();
		
		if (TextUtils.isEmpty(backgroundManagerClassName))
		{
			backgroundManagerClassName = getSdkSettings().backgroundManagerName;
			if (backgroundManagerClassName != null)
				cachedBackgroundManagerName.compareAndSet("", backgroundManagerClassName);
			else
			{
				if (Logger.isLoggable(Log.DEBUG	)) {
					Logger.debug("getBackgroundProcessingManager was null. Handled gracefully.  It is logged here for tracking purposes.");
				}
				backgroundManagerLoadFailed.compareAndSet(false, true);
			}
		}
		Class<? extends IBackgroundProcessingManager> mgr = null;
		if (!TextUtils.isEmpty(backgroundManagerClassName))
		{
			try
			{
				Class<?> c = loadClass(context, backgroundManagerClassName);
				mgr = (Class<? extends IBackgroundProcessingManager>) c.asSubclass(com.briridor.virtuososdk.client.IBackgroundProcessingManager.class);
				// set cache for next time
				backgroundManagerClass.compareAndSet(null, mgr);
			}
			catch(Exception e)
			{
				if (Logger.isLoggable(Log.DEBUG	)) {
					Logger.debug("getBackgroundProcessingManager exception was handled gracefully and is reported for tracking.", e);
				}
			}
			backgroundManagerLoadFailed.compareAndSet(false, true);
		}

		return mgr;
	}
	/**
	 * create a background processing manager for this process
	 * @param context - conext for creating it.
	 * @return the new manager, or null if none is defined
	 */
	public static IBackgroundProcessingManager getBackgroundProcessingManager(Context context)
	{	
		IBackgroundProcessingManager manager = null;
		Class<? extends IBackgroundProcessingManager> managerType = getBackgroundProcessingManagerClass(context);
		if (managerType != null)
		{
        	try {
        		// A new instance per call, and null on any failure.
        		manager = managerType.newInstance();
        	} catch (Exception e) {
				if (Logger.isLoggable(Log.DEBUG	)) {
					Logger.debug("getBackgroundProcessing exception was handled. Logged here for tracking purposes.", e);
				}
            }
		}
		return manager;
	}
	
	public static boolean isBackplaneDisabled(final Context context)
	{
		return CommonUtil.getSdkSettings().backplaneDisabled;
	}
	
	/**
	 * This helper parses backplane2 codes to update task manager 
	 * @param backplaneResultOrdinal
	 * @return variance of task manager codes
	 */
	public static int mapBackplaneResult(int backplaneResultOrdinal)
	{
		// Ordinals not listed keep the default of 1.
		int ret = 1;
		if (Logger.isLoggable(Log.DEBUG	)) {
			Logger.debug("backplaneResultOrdinal " + backplaneResultOrdinal);
        }
		switch(backplaneResultOrdinal)
		{
		case -11:
			ret = 6;
			break;
		case -3:
			ret = 4;
			break;
		case 0:
			ret = 0;
			break;
		case 5:
			ret = 5;
			break;
		case -6:
			ret = 3;
			break;
		case -5:
			ret = 2;
			break;
		}
		return ret;
	}
	
	/**
	 * Get the cell quota used
	 * @return the cell quota used
	 */
	public static double getCellQuotaUsed(KeyValueStore store) 
	{
		String s = store.getRegistryValue("cell_quota_used");
		if (TextUtils.isEmpty(s))
		{
			// A missing or empty entry is stored as "0" so later reads find a number. A
			// non-numeric stored value makes parseDouble throw NumberFormatException.
			store.setRegistryValue("cell_quota_used", "0");
			return 0;
		}
		else
		{
			return Double.parseDouble(s);
		}
	}

	/**
	 * Get the remaining cell quota
	 * @return the remaining cell quota, 0 if less than a megabyte remains
	 */
	public static double getRemainingCellQuota(KeyValueStore store, ISettings settings) 
	{
		double quota = getCellQuotaBytes(settings);
		double ret = quota - getCellQuotaUsed(store);
		// Anything under one mebibyte left counts as none. A 10 MB quota (10,485,760 bytes) with
		// 9,961,472 bytes used leaves 524,288 and returns 0. A negative quota also lands here and
		// returns 0.
		if (Double.compare(ret, 1024 * 1024) < 0)
		{
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * Get the cell quota in Bytes
	 * @return -1 if the quota setting is negative
	 */
	public static double getCellQuotaBytes(ISettings settings) 
	{
		// The megabyte figure is taken from getMinFreeSpace(), and a negative setting gives -1.
		return  megabytesToBytes(settings.getMinFreeSpace());
	}
	
	/**
	 * Check the cell quota
	 * @return true if the quota setting is negative or some quota remains
	 */
	public static boolean isCellQuotaExceeded(ISettings settings, KeyValueStore store) 
	{
		// A negative setting returns true before the stored usage is read.
		long quota = settings.getMinFreeSpace();
		if (quota < 0)
			return true;
		else
		{
			double rem = getRemainingCellQuota(store, settings);
			return rem > 0 ? true : false;
		}	
	}
	
	public static String bundleToJson(Bundle inBundle, String arrayName) 
	{
		// Both conversions default to the same array name, so a round trip works when neither side
		// passes one.
		if(TextUtils.isEmpty(arrayName))
			arrayName = "woop"; 
		String returnString = null;
		if (inBundle != null) 
		{
			// An empty bundle returns null, the same as a null bundle, not an empty array.
			if(inBundle.isEmpty())
				return returnString;
			Set<String> keys = inBundle.keySet();
			StringBuilder jsonBuffer = new StringBuilder();
			boolean firstPass = true;
			for (String key : keys) {
				if (firstPass) {
					jsonBuffer.append("{\""+arrayName+"\":[");
					firstPass = false;
				} else {
					jsonBuffer.append(",");
				}
				// Each value is written as its toString() in quotes, and a null value as the text
				// null, so value types are lost. Keys and values are not escaped, so ones
				// containing a double quote or backslash produce text that jsonToBundle cannot
				// parse. Example: a bundle holding a=1 with array name x gives {"x":[{"a":"1"}]}.
				Object obj = inBundle.get(key);
				
				String value = null;
				if(obj != null)
					value = obj.toString();
				jsonBuffer.append("{");
				jsonBuffer.append("\"").append(key).append("\"");
				jsonBuffer.append(":");
				jsonBuffer.append("\"").append(value).append("\"");
				jsonBuffer.append("}");
			}
			if(jsonBuffer.length()>0)
				jsonBuffer.append("]}");
			String temp = jsonBuffer.toString();
			returnString = temp;
		}
		return returnString;
	}

	public static Bundle jsonToBundle(String jsonBundle, String arrayName) 
	{
		Bundle b = null;
		if (TextUtils.isEmpty(jsonBundle))
			return null;
		if(TextUtils.isEmpty(arrayName))
			arrayName = "woop";
		try 
		{
			JSONObject jsono = new JSONObject(jsonBundle);
			JSONArray array = jsono.getJSONArray(arrayName);
			// all values are stored as strings
			Bundle bnew = new Bundle();
			// Each array element is its own object, and a key repeated in a later element
			// overwrites the earlier one in the bundle.
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);
				Iterator<String> keysIterator = jsonObj.keys();
				while (keysIterator.hasNext()) {
					String curKey = keysIterator.next();
					String val = jsonObj.optString(curKey);
					// A value spelled null in any letter case becomes a real null, so a stored
					// string "NULL" also comes back as null. Every other value is put as a string.
					if(val != null && "null".equalsIgnoreCase(val))
						val = null;
					bnew.putString(curKey, val);
				}
			}
			b = bnew;
		} catch (JSONException e) {
			Logger.error(CommonUtil.class.getName(), "Invalid JSON object for conversion", e);
		}
		return b;
	}

	/** The application context (same as {@link #getAppContext()}). */
	public static Context getContext() {
		return getAppContext();
	}

	/** The application context (same as {@link #getAppContext()}). */
	public static Context getApplicationContext() {
		return getAppContext();
	}

	/** Sets the application context (same as {@link #setAppContext(Context)}). */
	public static void setApplicationContext(Context context) {
		setAppContext(context);
	}

	/**
	 * The authority of the SDK's content provider, which also prefixes its broadcast actions: the
	 * client package of the application meta-data.
	 */
	public static String getAuthority(Context context) {
		return getClientPackage(context);
	}

	/** The SDK settings from the application manifest (same as {@link #getSdkSettings()}). */
	public static SdkManifestConfig getManifestConfig() {
		return getSdkSettings();
	}

	/** The dependency injection component (same as {@link #getComponent()}). */
	public static VirtuosoInjector getDiComponent() {
		return getComponent();
	}

	/** Runs the runnable on the SDK's handler thread, off the main thread. */
	public static void runOffMainThread(Runnable runnable) {
		postOnHandler(runnable);
	}

	/** Whether the text is a UUID in its standard 36-character form. */
	public static boolean isUuid(String text) {
		if (text == null || text.length() != 36) {
			return false;
		}
		try {
			return java.util.UUID.fromString(text).toString().equalsIgnoreCase(text);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** Bytes to gigabytes (1024^3 bytes). */
	public static double toGigabytes(double bytes) {
		return bytes / (1024.0 * 1024.0 * 1024.0);
	}

	public static void postOnHandler(Runnable runnable) {
		if( runnable != null) 
		{
			LooperThread.post(runnable, -1);
		}
	}
	
	public static void postDelayedOnHandler(Runnable runnable, long delayMillis) {
		if( runnable != null)
		{
			LooperThread.post(runnable, delayMillis);
		}
	}
	
	public static boolean hasQuotaLimits(PowerMonitor powerStatus, ISettings settings) {
		// -1 in a power limit means unlimited. While charging no limit applies. Otherwise any set
		// limit, or Wi-Fi-only mode, counts.
		if (!powerStatus.isCharging() && (powerStatus.getMaxBytes() > -1
				|| powerStatus.getMaxCount() > -1 
				|| powerStatus.getMaxDuration() > -1 
				|| settings.isWifiOnly())) {
			return true;
		}
		return false;
	}

	public static boolean isAutoDownloadAllowed(DownloadAsset asset,
												PowerMonitor powerStatus,
												ISettings settings) {
		// Requires a downloadable asset and a device that is not charging. Then either a quota
		// limit or a retry count of 0 or more allows it.
		return asset.isDownloadable() && !powerStatus.isCharging() &&
				(hasQuotaLimits(powerStatus, settings) || asset.getRetryCount() > -1);
	}

	/**
	 * Checks if is storage available.
	 *
	 * @param batteryStatus the battery status
	 * @return true, if is storage available
	 */
	public static boolean isStorageAvailable(BatteryStatus batteryStatus){

		// Refresh first so that getAvailableBytes reflects current free space.
		batteryStatus.refresh();

		String diskStatus = Environment.getExternalStorageState();

		if(Logger.isLoggable(Log.DEBUG)) {
			Logger.debug("com.briridor.virtuososdk.disk.check diskStatus is " + diskStatus );
		}

		if (!diskStatus.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}
		else
		{
			double avail = CommonUtil.bytesToMegabytes(batteryStatus.getAvailableBytes());
			// 0.008 MB is about 8,389 bytes. A negative byte count becomes -1 or -1000 megabytes
			// and fails this test.
			if (avail > 0.008)
				return true;
			else
				return false;
		}
	}
	
	public static final class CompletionReasons
	{
	  /**
	   * Converts a completion reason to the relevant intent flag (bitmask).
	   *
	   * @param completionReason the completion reason
	   * @return the flag for the completion reason
	   */
	  public static int reasonToFlag(int completionReason) 
	  {
	      // Only reasons listed here have a flag, and any other, including 0 (COMPLETE), throws
	      // IllegalArgumentException. Several reasons share a flag, so a flag cannot be mapped
	      // back to one reason.
	      switch (completionReason)
	      {
	          case 1:
	          case 518:
	              return 2;
	          case 520:
	              return 32;
	          case 3:
	              return 1;
	          case 4:
	          case 5:
	              return 4;
	          case 6:
	          case 7:
	              return 2;
	          case 19:
	          case 20:
	          case 21:
	          case 22:
	          case 23:
	          case 24:
	              return 32;
	          case 25:
	              return 8;
	          case 26:
	              return 16;
	          case 27:
	              return 2;
	          default:
	              throw new IllegalArgumentException("not a valid blocked completion reason : " + completionReason);
	      }
	  }
	
	  
	  /**
	   * Given a completionReason, return the String representation of that completion reason
	   *
	   * @param completionReason a completionReason
	   * @return String the constant name
	   */
	  public static String getCompletionReasonName( int completionReason )
	  {
	      // Unknown codes throw rather than return a placeholder name. Codes from 513 up are
	      // internal.
	      switch( completionReason )
	      {
	          case 0:
	              return "COMPLETE";
	          case 2:
	              return "BLOCKED_PAUSED";
	          case 1:
	              return "BLOCKED_CELL";
	          case 6:
	              return "BLOCKED_ERROR_HTTP";
	          case 7:
	              return "BLOCKED_ERROR_NETWORK";
	          case 518:
	              return "BLOCKED_ERROR_REPETITIVE_NETWORK";
	          case 8:
	              return "BLOCKED_ERROR_FILE";
	          case 9:
	              return "BLOCKED_ERROR_MIME";
	          case 10:
	              return "BLOCKED_ERROR_SIZE";
	          case 3:
	              return "BLOCKED_BATTERY";
	          case 4:
	              return "BLOCKED_HEADROOM";
	          case 12:
	              return "BLOCKED_ERROR_MAX_ERRORS";
	          case 13:
	              return "BLOCKED_ERROR_EXPIRED";
	          case 14:
	              return "BLOCKED_UNKNOWN";
	          case 5:
	              return "BLOCKED_STORAGE";
	          case 18:
	        	  return "BLOCKED_AUTHENTICATION";
	          case 15:
	              return "PRIORITY_CHANGE";
	          case 16:
	              return "FILE_REMOVED";
	          case 17:
	              return "FILE_EXPIRED";
	          case 19:
	        	  return "BLOCKED_MAX_DOWNLOADED_ASSETS";
	          case 20:
	        	  return "BLOCKED_MAX_ACCOUNT_DOWNLOADS";
	          case 21:
	        	  return "BLOCKED_MAX_ACCOUNT_ASSET_DOWNLOADS";
	          case 22:
	        	  return "BLOCKED_AWAITING_PERMISSION";
	          case 23:
	        	  return "BLOCKED_EXTERNAL_POLICY";
			  case 24:
	              return "BLOCKED_ASSET_COPIES";	        	     
			  case 25:
	              return "BLOCKED_FILESYSTEM_UNAVAILABLE";
			  case 26:
	              return "BLOCKED_FILE_PERMISSIONS";
			  case 27:
	              return "BLOCKED_TEMP_404";
	          // Internal Only
	          case 513:
	        	  return "INTERNAL_ERROR_RETRY_416";
	          case 514:
	        	  return "INTERNAL_ERROR_SANITY_CHECK_FAILURE";
	          case 515:
	        	  return "INTERNAL_FILE_REMOVED_REMOTELY";
	          case 516:
	        	  return "INTERNAL_ERROR_THROUGHPUT_DROP";
	          case 517:
	        	  return "INTERNAL_FLUSHNG_DOWNLOADS";
	          case 519:
	        	  return "INTERNAL_RESET_DOWNLOADS";
	          case 520:
	        	  return "INTERNAL_EXTERNAL_POLICY_ERROR";
	          default:
	              throw new IllegalArgumentException("not a valid completion reason : " + completionReason );
	      }
	  }
	}

	public static final class NetworkDiagnostics
	{
		/**
		 * Log network diagnostic information. For internal use only.
		 * @param context the application context
		 */
		public static void logNetworkState(final Context context) 
		{
			if (context == null)	
			{
				Logger.error("cannot log network invalid context of null");
			}
			else		
			{
				NetworkMonitor.NetworkState ns = null;
				WifiManager wfm = null;
				ConnectivityManager cmm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cmm == null)
				{
					if (Logger.isLoggable(Log.DEBUG	)) {
						Logger.debug("cannot log network invalid ConnectivityManager of null");
				    }
					
				}
				else
				{
					NetworkInfo ni = cmm.getActiveNetworkInfo();
					ns = Representation.fromNetworkInfo(ni);
					if (ns == null)
					{
						if (Logger.isLoggable(Log.DEBUG	)) {
							Logger.debug("cannot log network invalid NetworkInfo of null");
					    }
						
					}
					else
					{
						dumpNetworkInfo(ns);
					}
				}
				// Wi-Fi state is dumped even when no connectivity information was found.
				wfm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				dumpWifiState(wfm);
			}
		}
		
		/**
		 * Check whether the active network can be used. For internal use only.
		 * @param context the application context
		 * @param hasCellQuota flag to check if cell quota is defined and since it is defined we should treat cell as available
		 * @return true if the network can be used
		 */
		public static boolean isNetworkUsable(final Context context, boolean hasCellQuota) 
		{
			if (Logger.isLoggable(Log.VERBOSE)) {
	            Logger.verbose("checking networkStatusOK");
			}	
			ConnectivityManager cnm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cnm.getActiveNetworkInfo();
			if (ni != null)
			{
				// A mobile network is refused unless a cell quota is defined. Any other type
				// passes if it is available.
				if (ni.getType() == ConnectivityManager.TYPE_MOBILE && !hasCellQuota)
				{
					if (Logger.isLoggable(Log.DEBUG	)) {
						Logger.debug(" network not okay type is mobile but no cell quota ");
					}	
					return false;
				}
				else
				{
					return ni.isAvailable();
				}
			}
			else
			{
				if (Logger.isLoggable(Log.DEBUG	)) {
					Logger.debug(" no network info");
				}
				return false;
			}
		}
		
		/**
		 * Convert Wifi state names to string to output to the log. For internal use only.
		 * @param state the state
		 * @return readable name
		 */
		public static String wifiStateName(final int state) 
		{
		      switch (state) 
		      {
		          case WifiManager.WIFI_STATE_DISABLED:
		              return "WIFI_STATE_DISABLED";
		          case WifiManager.WIFI_STATE_DISABLING:
		              return "WIFI_STATE_DISABLING";
		          case WifiManager.WIFI_STATE_ENABLED:
		             return "WIFI_STATE_ENABLED";
		          case WifiManager.WIFI_STATE_ENABLING:
		             return "WIFI_STATE_ENABLING";
		          // Any value not listed is reported as unknown.
		          case WifiManager.WIFI_STATE_UNKNOWN:
		          default:
		              return "WIFI_STATE_UNKNOWN";
		      }
		}
		
		/**
		 * Dump various details about Wifi configuration to the log. For internal use only.
		 * @param w WiFi manager instance
		 */
		public static void dumpWifiState(final WifiManager w)
		{
			// Exceptions from the WifiManager calls are logged and swallowed, so this diagnostic
			// never throws an Exception.
			try {
				if (w == null) {
					Logger.warn("WifiManager is null: There is no WIFI");
					return;
				}

				if (Logger.isLoggable(Log.DEBUG)) {
					Logger.debug("isWifiEnabled: " + w.isWifiEnabled());

					Logger.debug("getWifiState: " + wifiStateName(w.getWifiState()));

					Logger.debug("getConnectionInfo: " + w.getConnectionInfo());
				}
			} catch (Exception ex) {
				Logger.error("Caught exception having a dump: " + ex);
			}
		}
		
		/**
		 * Dump various details about network information to the log. For internal use only.
		 * @param networkInfo the network state
		 */
		public static void dumpNetworkInfo(NetworkMonitor.NetworkState networkInfo)
		{
			if (networkInfo == null) {
				Logger.warn("NetworkInfo is null: There is no connection");
				return;
			}
			
			if (Logger.isLoggable(Log.DEBUG)) {

				Logger.debug("isAvailable: " + networkInfo.isAvailable());

				Logger.debug("isConnected: " + networkInfo.isConnected());

				Logger.debug("isConnectedOrConnecting: "
						+ networkInfo.isConnectedOrConnecting());

				Logger.debug("getState: " + networkInfo.getState());

				Logger.debug("getDetailedState: "
						+ networkInfo.getDetailedState());

				Logger.debug("getTypeName: " + networkInfo.getTypeName());
			}
		}

		/**
		 * Get network status - means network is connected or connecting.
		 * @param context the application context
		 * @return true if the network is connected or connecting
		 */
		public static boolean isNetworkConnected(final Context context)
	    {
	        ConnectivityManager cmm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (cmm == null)
	        {
	            return false;
	        }
	        NetworkInfo ni = cmm.getActiveNetworkInfo();
	        if (ni == null)
	        {
	            return false;
	        }

	        return ni.isConnectedOrConnecting();
	    }

		/**
		 * Test that the network is Mobile.
		 * @param context the application context
		 * @return true if there is an active network which is mobile
		 */
		public static boolean isMobileConnection(final Context context) {
			ConnectivityManager cnm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cnm == null)
			{
				return false;
			}

			NetworkInfo ni = cnm.getActiveNetworkInfo();
			if (ni == null)
			{
				return false;
			}
			return ni.getType() == ConnectivityManager.TYPE_MOBILE;
		}
	}
	
	public static class DoubleTolerance
	{	
		private static final double  TOLERANCE = 0.00001;
		
		/**
		 * Check to see if two double are equal within tolerance of 1e-5
		 * @param x double to compare
		 * @param y double to compare
		 * @return true if equal
		 */
		public static boolean isEqual(double x, double y)
		{
			// The x==y test covers equal infinities, where x-y is NaN and the tolerance test would
			// fail.
			return (x==y || Math.abs(x-y) < TOLERANCE);
		}
		
		/**
		 * Check to see if first double is greater than the second within a given tolerance
		 * @param first double to compare
		 * @param second double to compare
		 * @param tolerance the tolerance threshold
		 * @return true if greater than
		 */
		public static boolean isGreaterThanBy(double first, double second, double tolerance)
		{
			// The difference must strictly exceed the tolerance: isGreaterThan(1.00002, 1.0) is
			// true, while isGreaterThan(1.000005, 1.0) is false.
			return (first - second) > tolerance;
		}
		/**
		 * Check to see if first double is greater than the second within tolerance of 1e-5
		 * @param first double to compare
		 * @param second double to compare
		 * @return true if greater than
		 */
		public static boolean isGreaterThan(double first, double second)
		{
			return isGreaterThanBy(first, second, TOLERANCE);
		}
		
		/**
		 * Check to see if first double is less than the second within a given tolerance
		 * @param first double to compare
		 * @param second double to compare
		 * @param tolerance the tolerance threshold
		 * @return true if less than
		 */
		public static boolean isLessThanBy(double first, double second, double tolerance)
		{
			return (second - first) > tolerance;
		}	
		/**
		 * Check to see if first double is less than the second within tolerance of 1e-5
		 * @param first double to compare
		 * @param second double to compare
		 * @return true if less than
		 */
		public static boolean isLessThan(double first, double second)
		{
			return isLessThanBy(first, second, TOLERANCE);
		}	
	}
	
	public static class AtomicDouble extends Number {
		private static final long serialVersionUID = 3237917533316037535L;

		public AtomicLong value;
		
		/**
		 * Default constructor for 0.0 value.
		 */
		public AtomicDouble()
		{
			this(0.d);
		}
		
		/**
		 * Constructor for an initial value.
		 * @param initialValue - the initial value to set
		 */
		public AtomicDouble (double initialValue)
		{
			this(Double.doubleToRawLongBits(initialValue));
		}
		
		/**
		 * Constructor for an initial value.
		 * @param initialValue - the initial value to set (as binary long representation of double value)
		 */
		public AtomicDouble (long initialValue)
		{
			// The long constructor stores its argument as raw bits, not as a number, so new
			// AtomicDouble(1L) does not hold 1.0. An int argument such as new AtomicDouble(5) also
			// resolves to this overload, because int widens to long before double.
			value = new AtomicLong(initialValue);
		}
		
		/**
		 * Atomically add the given value to the current value.
		 * @param delta - the value to add
		 * @return the updated value
		 */
		public final double addAndGet(double delta)
		{
			double expectedValue, newValue;
			// Retries until no other thread changed the value between the read and the write. A
			// lost race recomputes the sum from the fresh value.
			do
			{
				expectedValue = get();
				newValue = expectedValue + delta;
			}
			while (!compareAndSet(expectedValue, newValue));
			return newValue;
		}

		/**
		 * Atomically set the value to the given updated value if the current value equals the expected value.
		 * @param expectedValue - the expected double value
		 * @param newValue - the new double value
		 * @return true if successful
		 */
		public final boolean compareAndSet(double expectedValue, double newValue)
		{
			// Compares raw bit patterns, not double equality: 0.0 and -0.0 do not match, and a NaN
			// matches only a NaN with the same bits.
			return value.compareAndSet(Double.doubleToRawLongBits(expectedValue), Double.doubleToRawLongBits(newValue));
		}
		
		/**
		 * Atomically sets the value to the given updated value if the current value equals the expected value
		 * Then returns the current value
		 * @param expectedValue
		 * @param newValue
		 * @return the current value
		 */
		public final double compareAndSetAndGet(double expectedValue, double newValue)
		{
			// The outcome of the swap is ignored. The returned value is whatever is current
			// afterwards, which equals newValue only if the swap succeeded or another thread wrote
			// the same value.
			value.compareAndSet(Double.doubleToRawLongBits(expectedValue), Double.doubleToRawLongBits(newValue));
			return get();
		}

		/**
		 * Gets the current value.
		 * @return the current value
		 */
		public final double get()
		{
			return Double.longBitsToDouble(value.get());
		}
		
		/**
		 * Gives the double value of the atomic double
		 * @return the current double value
		 */
		@Override
		public double doubleValue() {
			return get();
		}
		
		/**
		 * Sets the current value.
		 * @param newValue
		 */
		public final void set(double newValue)
		{
			value.set(Double.doubleToRawLongBits(newValue));
		}

		/**
		 * Gives the float value of the atomic double
		 * @return the current float value
		 */
		@Override
		public float floatValue() {
			return (float)get();
		}
		/**
		 * Atomically sets to the given value and returns it.
		 * @param newValue
		 * @return the new value
		 */
		public final double setAndGet(double newValue)
		{
			double value;
			do
			{
				value = get();
			}
			while(!compareAndSet(value, newValue));
			return newValue;
		}
		
		/**
		 * Takes a double's bit pattern, as produced by Double.doubleToRawLongBits, not a numeric
		 * value.
		 */
		public final void setRawBits (long rawBits)
		{
			value.set(rawBits);
		}

		/**
		 * Gives the int value of the atomic double
		 * @return the current int value
		 */
		@Override
		public int intValue() {
			// Truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
			return (int)get();
		}

		/**
		 * Gives the long value of the atomic double
		 * @return the current long value
		 */
		@Override
		public long longValue() {
			return (long)get();
		}
		
		@Override
		public String toString() {
			return Double.toString(get());
		}
	}
	
	/**
	 * Convenience class for managing single instance worker thread
	 */
	public static class LooperThread extends Thread
	{	
		/** The handler. */
		public Handler handler;
		
		/** The started. */
		public final AtomicBoolean started = new AtomicBoolean(false);
		
		/** The lock. */
		public CnCReentrantLock lock = new CnCReentrantLock();
		
		/** The ready. */
		public CnCReentrantLock.PredicatedCondition ready = lock.newPredicateCondition
				(
						new CnCReentrantLock.Predicate() {
						@Override
						public boolean test(Object obj) {
							// Becomes true once the worker has assigned the handler.
							return getHandler(LooperThread.this) != null; 
					}
				});
		
		/**
		 * Get the handler of a looper thread
		 * @param thread the looper thread
		 * @return the handler
		 */
		public static Handler getHandler(LooperThread thread)
		{
			return thread.handler;
		}
		
		/**
		 * Lock thread.
		 */
		public final void lockThread()
		{
			lock.lock();
		}
		
		/**
		 * Unlock thread.
		 */
		public final void unlockThread()
		{
			lock.unlock();
		}
		
		/**
		 * Post runnable.
		 *
		 * @param r the runnable
		 * @return true, if successful
		 */
		public final boolean postRunnable(Runnable r)
		{
			return handler.post(r);
		}
		
		/**
		 * Post runnable delayed.
		 *
		 * @param r the runnable
		 * @param delayMillis the delay millis
		 * @return true, if successful
		 */
		public final boolean postRunnableDelayed(Runnable r, long delayMillis)
		{
			return handler.postDelayed(r, delayMillis);
		}
		
		/**
		 * Start and await.
		 */
		public final void startAndAwait()
		{
			try {
				lockThread();
				start();
				ready.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				unlockThread();
			}
		}
		 
		@Override 
		public void run() {
			 try
			 {
				 // Looper.prepare must run before new Handler(), because the no-argument Handler
				 // binds to the looper of the current thread. Looper.loop then blocks this thread
				 // for as long as the looper runs.
				 Looper.prepare();
                 try {
                     lockThread();
                     handler = new Handler();
                 } finally {
                     // Signalling in the finally block wakes threads waiting in startAndAwait even
                     // if creating the Handler throws. The handler is assigned under the same lock
                     // that the waiter holds around start and await.
                     ready.signalAll();
                     unlockThread();
                 }
				 Looper.loop();
			 }
			 catch (Throwable t)
			 {
				 Logger.error("Looper died", t);
			 }
			 if (Logger.isLoggable(Log.VERBOSE)) {
				 Logger.verbose("Looper finished");
            }
		}
		
		@Override
		synchronized public void start() {
			// Thread.start throws if it is called twice, so the started flag turns every later
			// call into a no-op. This lets both the static initializer and startAndAwait call
			// start without checking first.
			if (started.compareAndSet(false, true))
				super.start();
		}
		
		public static class InstanceHolder
		{
			/**
			 * The instance.
			 */
			public static final LooperThread instance = new LooperThread();
		}
		
		/**
		 * Post a runnable
		 * @param r the runnable to run
		 * @param delayMillis delay in milliseconds (post immediately if negative)
		 */
		public static void post(Runnable r, long delayMillis)
		{
			final LooperThread thread = LooperThread.InstanceHolder.instance;
			// The static initializer only starts the thread, and the handler is assigned later on
			// the worker thread, so a post made right after class load can find it null.
			// startAndAwait blocks until the handler exists.
			if (thread.handler == null)
				thread.startAndAwait();
			if (delayMillis < 0)
				thread.postRunnable(r);
			else
				thread.postRunnableDelayed(r, delayMillis);
		}
		
	}
	
	public static boolean isServiceStarter(final Class<?> clazz) {
		if (clazz == null) return false;

		return VirtuosoServiceStarter.class.isAssignableFrom(clazz);
	}

	/**
	 * Base type for the one-off service starter lookup.
	 */
	public abstract static class ServiceStarterLookup<T> {
		public ServiceStarterLookup() {
		}
	}

	public static final AtomicReference<Class<? extends VirtuosoServiceStarter>> serviceStarterClass = new AtomicReference<Class<? extends VirtuosoServiceStarter>>(null);

	public static Class<? extends  VirtuosoServiceStarter> getServiceStarterClass(final Context context) {
		if (serviceStarterClass.get() == null) {
			// The lookup runs before the compareAndSet, so concurrent first callers may each scan
			// the receivers, but only the first result is kept. A null result leaves the reference
			// empty, so the next call scans again.
			serviceStarterClass.compareAndSet(null, new ServiceStarterLookup<Class<? extends VirtuosoServiceStarter>>() {

				@SuppressWarnings("unchecked")
				public Class<? extends VirtuosoServiceStarter> lookup() {
					// the first manifest receiver that is a service starter is used
					final ActivityInfo[] list = CommonUtil.getReceivers(context);

					// The first receiver in manifest order that loads and is a
					// VirtuosoServiceStarter wins. Receivers whose classes cannot be loaded are
					// skipped.
					for (ActivityInfo receiver : list) {
						try {
							final Class<?> clazz = loadClass(context, receiver.name);
							if (Logger.isLoggable(Log.DEBUG)) {
								Logger.debug("checking %s ", receiver.name);
							}
							if (isServiceStarter(clazz)) {
								if (Logger.isLoggable(Log.DEBUG)) {
									Logger.debug("Found ServiceStarter for %s handled ", receiver.name);
								}
								return (Class<? extends VirtuosoServiceStarter>) clazz;
							}
						} catch (ClassNotFoundException e) {
							if (Logger.isLoggable(Log.DEBUG)) {
								Logger.debug("ClassNotFoundException for %s handled ", receiver.name);
							}
						} catch (NoClassDefFoundError e) {
							if (Logger.isLoggable(Log.DEBUG)) {
								Logger.debug("NoClassDefFoundError for %s handled ", receiver.name);
							}
						}
					}
					Logger.error("ServiceStarter Not Found");
					return null;
				}
			}.lookup());
		}
		return serviceStarterClass.get();
	}

	/**
	 * The receiver that restarts the download service: the application's service starter.
	 * @param context the application context
	 * @return the service starter class, or null when the manifest declares none
	 */
	public static Class<? extends VirtuosoServiceStarter> getRestartReceiverClass(final Context context) {
		return getServiceStarterClass(context);
	}

	/**
	 * Get the receivers declared in the application manifest.
	 * @param context the application context
	 * @return the receivers, or an empty array if the package cannot be found
	 */
	public static ActivityInfo[] getReceivers(final Context context) {
		final PackageManager manager = context.getPackageManager();
		try {
			PackageInfo pkg = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
			if (Logger.isLoggable(Log.INFO)) {
				Logger.info("Package name: " + pkg.packageName);
				Logger.info("Context Package name: " + context.getPackageName());
			}
			return pkg.receivers;
		} catch (final PackageManager.NameNotFoundException ex) {
			Logger.error("cannot find own package", ex);
			// An empty array, not null, when the package cannot be found.
			return new ActivityInfo[0];
		}
	}

	public static String buildPlaylistPath(final String baseDirectoryStr, final String relativePlaylistPath, final String playlistName, final int playlistType, final boolean isLive) {

		String baseDir = baseDirectoryStr;					//Absolute directory path of base
		String relDir = relativePlaylistPath;				//Relative path of mediafiles from base plist
		String plist;										//Relative path including the manifest name
		String ret = "";									//buildable return value

		if (relDir == null)
		{
			Logger.error("createPlaylistFile : filePath is null setting as EMPTY but playlist will be INVALID! ");
			relDir = "";
		}

		if (baseDir == null)
		{
			baseDir = "";
		}	

		// Type 1 keeps the relative path as given, as a file path. Every other type gets a
		// trailing slash so a manifest name can be appended.
		if (!relDir.endsWith("/") && 1 != playlistType)
		{
			relDir += "/";
		}

		// Base and relative path are joined with exactly one slash. Example: base "/data/x",
		// relative "a/b", type 6 not live gives "/data/x/a/b/master_manifest.m3u8". Base
		// "/data/x/", relative "/a", type 8 gives "/data/x/a/playlist.mpd".
		if (!baseDir.endsWith("/") && !relDir.startsWith("/"))
		{
			baseDir = baseDir + "/";
		}

		if (baseDir.endsWith("/") && relDir.startsWith("/"))
		{
			// Only the last slash is removed, so a base ending in "//" keeps one.
			baseDir = baseDir.substring(0, baseDir.lastIndexOf("/"));
		}

		// type 6 is HLS, type 8 is DASH
		if (6 == playlistType && !isLive)
		{
			plist = relDir + "master_manifest.m3u8";
		}
		else
		if (8 == playlistType)
		{
			plist = relDir + "playlist.mpd";
		}
		else
		if (6 == playlistType && isLive)
		{
			plist = relDir + "playlist.m3u8";
		}
		else
		{
			// Other types, including 1, use the relative path itself with no manifest name.
			plist = relDir;
		}

		ret =  baseDir + plist;
		return ret;
	}
        
	public static boolean isServiceExported(final Context context) {
		final PackageManager manager = context.getPackageManager();
		try {
			PackageInfo pkg = manager.getPackageInfo(context.getPackageName(),  PackageManager.GET_SERVICES);
			if (Logger.isLoggable(Log.INFO)) {
				Logger.info("Package name: " + pkg.packageName);
			}
			// Only the entry for VirtuosoService decides. If it is not declared, the result is
			// false.
			for (ServiceInfo si : pkg.services) {
				if (!TextUtils.equals(si.name, VirtuosoService.class.getName())) continue;
				if (si.exported) {
					if (Logger.isLoggable(Log.INFO)) {
						Logger.info("Exported: " + pkg.packageName);
					}
                    return true;
				}
				else
				{
					if (Logger.isLoggable(Log.INFO)) {
						Logger.info("Not Exported: " + pkg.packageName);
					}
                    return false;
				}
			}
		} catch (final PackageManager.NameNotFoundException ex) {
			Logger.error("cannot find own package", ex);
		}
        return false;
	}

	public static void initializeSdk(final Context context) {
	    // An existing application context is kept, and the argument is used only when none was
	    // set.
	    if (getAppContext() == null) {
			setAppContext(context);
		}

		CacheManager.getInstance(context);

		// License state is reset before SdkInitializer runs.
		LicenseChecker.licensed = false;

		SdkInitializer.init(context);
	}

	public static void initializeWorkManager(Context context) {
		try {
			// An application that supplies its own WorkManager configuration is left alone.
			// Otherwise the default process is set to the current process name.
			if (context.getApplicationContext() instanceof Configuration.Provider) {
				Logger.info("Application using WorkManager Configuration Provider. Not initializing in SDK initializeWorkManager");
			} else {
				String mProcess = SdkConfig.ProcessUtils.getCurrentProcessName(context);
				Configuration.Builder builder = new Configuration.Builder();
				builder.setDefaultProcessName(mProcess);
				final Configuration config = builder.build();
				WorkManager.initialize(context, config);
			}
		} catch (IllegalStateException e) {
			Logger.warn("Initialize failed on work manager" + e.getMessage());
		}
	}

	/**
	 * Checks a connection for an authentication failure.
	 * @param connection the connection
	 * @return 17 for a 401 response when the settings allow it, otherwise -1
	 */
	public static int checkAuthenticationFailure(HttpURLConnection connection) {
		try {
			// A 401 counts only when settings exist and authentication is enabled. An IOException
			// while reading the status counts as no failure.
			if (StreamUtil.getResponseCode(connection) == 401) {
				ISettings settings = getSettingsProvider().getSettings();
				// No setting switches authentication off (ISettings has no such member), so a 401 counts once
				// the settings exist.
				if (settings != null) {
					return 17;
				}
			}
		} catch (IOException e) {
			// treated as no authentication failure
		}
		return -1;
	}

	public static boolean isRecoverableResponse (final ServerResponse response) {
		final int responseCode = response.getResponse().code();
		// Codes 0, -61, -62 and -64 are recoverable, and every other code is not.
		return responseCode == 0 ||
				responseCode == -61 ||
				responseCode == -62 ||
				responseCode == -64;
	}

   /**
     * Loads a class by name, with special handling for names that begin with '.'
     * and for names that need the package name prepended.
     */	
	public static Class<?> loadClass(Context ctx, String name) throws ClassNotFoundException {
		// Attempts run in order. A name starting with '.' gets the package name prepended. Then
		// the name is tried as given. Then the package name and '.' are prepended when the name
		// does not already start with the package. The last call repeats the lookup and lets its
		// ClassNotFoundException reach the caller. No attempt runs the class's static
		// initializers.
		Class<?> mClass = null;
		String pkg = ctx.getPackageName();
		try {
			if (name.startsWith(".")) {
				Logger.log("Package name is: " + pkg);
				// If this lookup fails, the expanded name stays in effect for the later attempts.
				// Example: package com.example.app and ".Mgr" become "com.example.app.Mgr".
				name = pkg + name;
				Logger.log("FQN: " + name);
				mClass = Class.forName(name, false, ctx.getClassLoader());
				return mClass;
			}
		} catch (ClassNotFoundException e) {
			/* try other options  */
		}

		try {
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("Do not need packaged name FQN: " + name);
			}
			Class<?> class1 = Class.forName(name, false, ctx.getClassLoader());
			return class1;
		} catch (ClassNotFoundException e) {
			try {
				if (!name.startsWith(pkg)) {
					name = pkg + "." + name;
					if (Logger.isLoggable(Log.DEBUG)) {
						Logger.debug("FQN: " + name);
					}
					mClass = Class.forName(name, false, ctx.getClassLoader());
					return mClass;
				}
			} catch (ClassNotFoundException e2) {
				/* falls through to the last attempt */
			}
		}

		return Class.forName(name, false, ctx.getClassLoader());
	}

	public final static class StoragePaths {
		public static String getKeystorePath(final Context context, final String absolutePath, final boolean absolute) {
			// getStorageDirectory returns null when storage is not mounted or not writable, and
			// each path getter turns that into "".
			final File dir = getStorageDirectory(context, absolutePath, absolute, "virtuoso/ks");
			if (dir == null) return "";
			return dir.getAbsolutePath();
		}
		public static String getMediaPath(final Context context, final String absolutePath, final boolean absolute) {
			final File dir = getStorageDirectory(context, absolutePath, absolute, "virtuoso/media");
			if (dir == null) return "";
			return dir.getAbsolutePath();
		}
		public static String getRootPath(final Context context, final String absolutePath, final boolean absolute) {
			final File dir = getStorageDirectory(context, absolutePath, absolute, "virtuoso");
			if (dir == null) return "";
			return dir.getAbsolutePath();
		}
		public static String getRootPathOrEmpty(final Context context, final String absolutePath, final boolean absolute) {
			final File dir = getStorageDirectory(context, absolutePath, absolute, "virtuoso");
			if (dir == null) return "";
			return dir.getAbsolutePath();
		}
		public static boolean ensureRootExists(final Context context, final String absolutePath, final boolean absolute) {
			// Uses getExternalPath directly, skipping the mount and writability checks done in
			// getStorageDirectory.
			final File dir = getExternalPath(context, absolutePath, absolute, "virtuoso");

			if (dir == null)
			{
				Logger.error("Retrieving ROOT path failed. ");
				return false;
			}

			if ( !dir.exists() && !FileUtils.makeDirs(dir) )
			{
				// makeDirs can fail because the directory was created in the meantime, so
				// existence is checked again. Only a missing absolute path triggers the settings
				// error broadcast.
				boolean exists = dir.exists();
				if (!exists && absolute) {
					broadcastSettingsError(context, absolutePath);
				}
				return exists;
			}
			else
			{
				return true;
			}
		}   
		public static boolean createMediaRoot(final Context context, final String absolutePath, final boolean absolute) {
			String subdir = "virtuoso/media/";
			// The trailing slash here plus the one getExternalPath appends give a doubled slash,
			// which java.io.File collapses.
			final File dir = getExternalPath(context, absolutePath, absolute,  subdir);
			if (dir == null)
			{
				Logger.warn("Could not create Media root with "
						+ "settingsPath " + absolutePath
						+ " and absolute " + absolute
						+ " as null path generated");
				return false;
			}
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("Attempting to create Media root '%s' .", dir.getAbsolutePath());
			}
			if ( dir.exists() )
			{
				if (Logger.isLoggable(Log.DEBUG)) {
					Logger.debug("DIRECTORY Media Root exists");
				}
				return true;
			}
			else
			if ( !FileUtils.makeDirs(dir) )
			{
				Logger.error("Did not create directorys ");
				if ( dir.exists() )
				{
					if (Logger.isLoggable(Log.DEBUG)) {
						Logger.debug("DIRECTORY Media Root created");
					}
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				if (Logger.isLoggable(Log.DEBUG)) {
					Logger.debug("DIRECTORY admedia root created okay");
				}
				return true;
			}
		}
		public static boolean createAdMediaRoot(final Context context, final String absolutePath, final boolean absolute) {
			String subdir = "virtuoso/media/admedia/";
			final File dir = getExternalPath(context, absolutePath, absolute, subdir);
			if (dir == null)
			{
				Logger.warn("Could not create Ad Media root with "
						+ "settingsPath " + absolutePath
						+ " and absolute " + absolute
						+ " as null path generated");
				return false;
			}
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("Attempting to create AdMedia root '%s' .", dir.getAbsolutePath());
			}
			if ( dir.exists() )
			{
				if (Logger.isLoggable(Log.DEBUG)) {
					Logger.debug("DIRECTORY AdMedia Root exists");
				}
			}
			else
			if ( !FileUtils.makeDirs(dir) )
			{
				Logger.error("Did not create directorys ");
				if ( dir.exists() )
				{
					if (Logger.isLoggable(Log.DEBUG)) {
						Logger.debug("DIRECTORY AdMedia Root created");
					}
					return true;
				}
				return false;
			}
			else
			{
				if (Logger.isLoggable(Log.DEBUG)) {
					Logger.debug("DIRECTORY media root created okay");
				}
				return true;
			}			
			return true;
		}

		/**
		 * helper method to obtain a directory for storage either from settings or external storage
		 * @param context the application context
		 * @param baseDirectoryStr the settings adjusted base directory
		 * @param overrideSettings true to override the default SDK settings and use base directory path
		 * @return the directory
		 */
		public static File getStorageDirectory(final Context context, final String baseDirectoryStr, final boolean overrideSettings, final String subFolder) {
			final TelemetryReporter statusHelper =  TelemetryReporter.instance;

			// With an override, the reporter is pointed at the given base path before its mount
			// and write state is refreshed.
			if (overrideSettings) {
				statusHelper.setPath(baseDirectoryStr);
			}

			statusHelper.refresh();
			if ( !statusHelper.isMounted() ) {
				Logger.warn("Issue Retrieving ROOT path . media not mounted. ");
				return null;
			} else {
				if ( !statusHelper.isWritable() ) {
					Logger.warn("Issue Retrieving ROOT path . media not writable. ");
					return null;
				} else {
					if (Logger.isLoggable(Log.DEBUG)) {
						Logger.debug("Storage is okay");
					}
					return getExternalPath(context, baseDirectoryStr, overrideSettings, subFolder);
				}
			}
		}

		public static long lastErrorTime = 0;
		public static String lastSettingsPath = null;

		/**
		 * get the file for the storage directory.
		 * @param context the application context
		 * @param baseDirectoryStr the absolute path to storage
		 * @param absolute true to use the given base directory instead of the external files directory
		 * @param subdir the relative path used by caller to allow expansion
		 * @return the file for the directory
		 */
		public static File getExternalPath(final Context context, final String baseDirectoryStr, final boolean absolute, String subdir)
		{
			final StringBuilder builder = new StringBuilder();
			File path;

			if (absolute)
			{
				// With absolute true, an empty or null base gives null. With absolute false, the
				// external files directory is used and the base is ignored.
				if (TextUtils.isEmpty(baseDirectoryStr))
				{
					Logger.error("getExternalPath set for absolute path but is null");
					return null;
				}

				String path2 = baseDirectoryStr;
				if (! path2.endsWith("/"))
				{
					path2 = path2 + "/";
				}

				path = new File(path2);
			}
			else
			{
				if (context == null)
				{
					Logger.error("getExternalPath: context is null");
					return null;
				}

				if (Logger.isLoggable(Log.DEBUG)) {
					Logger.debug("Trying to use external cache");
				}

				try
				{
					path = context.getExternalFilesDir(null);
					if (path == null)
					{
						if (Logger.isLoggable(Log.DEBUG)) {
							Logger.debug("getExternalFilesDir no access to root..");
		                }
						return null;
					}
				}catch(Throwable err) {
					Logger.error("getExternalFilesDir no access to root..", err);
					return null;
				}
			}

			// The built path always ends with a slash. Base "/sdcard/dl" with subdir "virtuoso"
			// gives "/sdcard/dl/virtuoso/".
			builder.append(path.getAbsolutePath());
			builder.append("/");

			if( subdir != null ) {
				builder.append(subdir).append("/");
			}
			String attemptPath = builder.toString();
			if (Logger.isLoggable(Log.DEBUG)) {
				Logger.debug("Attempt to use path " + attemptPath);
			}
			return new File(attemptPath);
		}

		public static void broadcastSettingsError(final Context context, String absolutePath) {

			// The same path is reported at most once every six minutes (360,000 ms). A different
			// path is reported at once and restarts the window.
			if (lastSettingsPath != null && lastSettingsPath.contentEquals(absolutePath)) {
				if ((System.currentTimeMillis() - lastErrorTime) <= 6 * 60 * 1000) {
					return;
				}
			}

			lastSettingsPath = absolutePath;
			lastErrorTime = System.currentTimeMillis();

			@SuppressWarnings("rawtypes")
			FutureTask ft = new FutureTask(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					Bundle extras;
					int flags = 8;
					// flags is 8, or 16 when the write external storage permission is denied.
					if ( ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED ) {
						flags = 16;
					}
					final String clientPackage = CommonUtil.getClientPackage(context);
					extras = new Bundle();
					extras.putString("com.briridor.virtuososdk.client.pckg", clientPackage);
					extras.putInt("flags", flags);
					SdkConfig.BroadcastHelper.sendBroadcast(
							clientPackage + ".virtuoso.intent.action.SETTINGS_ERROR",
							extras, VirtuosoService.ServiceMessageReceiver.class, VirtuosoContentBox.ClientMessageReceiver.class);

					return null;
				}
			});

			// The broadcast goes out 2 seconds later on the SDK worker thread, not on the caller's
			// thread.
			LooperThread.getHandler(CommonUtil.getHandlerThread()).postDelayed(ft, 2000);
		}
	}

	public static boolean isAppInBackground(Context context){
		// Starts as background. Only a foreground-importance process whose package list holds this
		// package clears it. A NullPointerException during the scan leaves the answer as
		// background.
		boolean background = true;
		ActivityManager activityManager = null;
		try {
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
					for (String activeProcess : processInfo.pkgList) {
						if (activeProcess.equals(context.getPackageName())) {
							background = false;
						}
					}
				}
			}
		}catch (NullPointerException e){
			Logger.error("Exception determining if app is in background: " + e);
		}
	    return background;
	}
}
