package com.briridor.common.utility

import android.util.Log
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaDrm
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.ContextCompat
import app.download3.CacheManager
import app.download3.DownloadManager
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import device.DeviceRecordSource
import device.NetworkInfo2
import download.LicenseChecker
import download.ResourceIds
import download.service.SdkFactory
import okhttp3.OkHttpClient
import okhttp3.internal.Util
import org.apache.commons.codec.binary.Hex
import stream.StreamUtil
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationTargetException
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI
import java.net.URL
import java.net.URLConnection
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * This class contains configuration settings for the SDK.  It tracks proxy
 * settings, SSL context, connectivity settings, etc.
 */
class SdkConfig {

	companion object Delegate {
		/** The configuration itself, under the names callers reach it by. */
		@JvmField val delegate: Delegate = this
		@JvmField val INSTANCE: Delegate = this

		/** The application settings set with [applyAppSettings], or null. */
		fun getDeviceRecordSource(): DeviceRecordSource? = appSettings

		/** The application as events report it: its package name and version name. */
		fun getAppInfo(ctx: Context): String {
			return try {
				val info = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
				"${ctx.packageName} ${info.versionName ?: ""}".trim()
			} catch (e: PackageManager.NameNotFoundException) {
				ctx.packageName
			}
		}

		/** The proxy to use for SDK connections, if any (see [resolveProxy]). */
		fun getProxy(): Proxy? = resolveProxy()

		/**
		 * Apply a custom set of header information. Call from application.
		 *
		 * @param settings The [NetworkInfo2] implementation returning a Map of header key values.
		 */
		@JvmStatic
		fun applySettings(settings: NetworkInfo2) {
			this.settings = settings
		}

		/**
		 * Sets the instance of [DeviceRecordSource] to interface with
		 * application level settings other than network configuration.
		 *
		 * @param settings   The [DeviceRecordSource] implementation
		 */
		@JvmStatic
		fun applyAppSettings(settings: DeviceRecordSource) {
			appSettings = settings
		}

		/**
		 * Apply a custom sdk factory for obtaining components of the sdk.  You must implement the [SdkFactory]
		 * interface and provide it to the SDK.
		 */
		@JvmStatic
		fun applyFactory(factory: SdkFactory) {
			this.factory = factory
		}

		/**
		 * Apply a custom value for the SDK package.
		 *
		 * @param pckg The sdk package name
		 */
		@JvmStatic
		fun applySdkPackage(pckg: String?) {
			sdkPackage = pckg
		}

		/**
		 * Apply the configured proxy, if any, to an OkHttp client builder.
		 *
		 * @param builder The builder instance to apply the settings to
		 */
		@JvmStatic
		fun applyProxy(builder: OkHttpClient.Builder) {
			resolveProxy()?.run {
				builder.proxy(this)
			}
		}

		/**
		 * Apply the configured network header values as properties of a MediaDrm instance.
		 *
		 * @param mediaDrm The drm instance to be applied to
		 */
		@JvmStatic
		fun applyDrmProperties(mediaDrm: MediaDrm) {
			settingsOrDefault?.run {
				this.getHeaders().run {
					if (isNotEmpty()) {
						for ((key, value) in this) {
							// Each header is set as a MediaDrm string property with the header
							// name as the property key.
							mediaDrm.setPropertyString(key, value)
						}
					}
				}
			}
		}

		/**
		 * Get the application server URL.
		 *
		 * @return The application server URL as a String.
		 */
		@JvmStatic
		val serverUrl: String
			get() = manifestHelper.serverUrl

		/**
		 * Get the appropriate Settings for network headers.
		 * If settings are set with [SdkConfig.applySettings] then this is returned.
		 * Otherwise it returns a [NetworkInfo2] instance which returns an empty map.
		 *
		 * @return The [NetworkInfo2] implementation
		 */
		@JvmStatic
		val settingsOrDefault: NetworkInfo2?
			get() = settings ?: NoOpSettings()

		/**
		 * Open a connection to a url using locally configured connection settings.
		 *
		 * @param url The URL object
		 *
		 * @return A url connection that has been configured for the application internet connectivity
		 */
		@JvmStatic
		@Throws(IOException::class)
		fun openConnection(url: URL): HttpURLConnection {
			val proxy = resolveProxy()
			val connection: URLConnection
			// StreamUtil.prepareConnection is applied only on the direct path, not when a proxy is
			// used.
			if (proxy != null) {
				connection = FirebasePerfUrlConnection.instrument(url.openConnection(proxy)) as URLConnection
			} else {
				connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
				StreamUtil.prepareConnection(connection)
			}
			// Non-HTTP URLs, such as file URLs, fail this cast with ClassCastException.
			return connection as HttpURLConnection
		}

		/**
		 * Get the application [SdkFactory].
		 *
		 * @return The application [SdkFactory]
		 */
		@JvmStatic
		val sdkFactory: SdkFactory?
			get() = factory

		/**
		 * Get the package name for the SDK.
		 *
		 * @return the package name as a String.
		 */
		@JvmStatic
		val packageName: String?
			get() = sdkPackage

		/**
		 * Query for the SDK debug status.
		 *
		 * @return True if the SDK is in debug, false if in release
		 */
		@JvmStatic
		val isDebug: Boolean
			get() = LicenseChecker.licensed

		fun getVersionName(ctx: Context): String {
			return if (isDebug) {
				ctx.getString(ResourceIds.titleRes)
			} else ctx.getString(ResourceIds.messageRes)
		}

		fun identityBuilder(client: OkHttpClient.Builder): OkHttpClient.Builder {
			// The builder is returned unchanged.
			return client
		}

		@Throws(NoSuchAlgorithmException::class, UnsupportedEncodingException::class, InvalidKeyException::class)
		fun hmacSha256Hex(key: String, data: String): String {
			val instance = Mac.getInstance("HmacSHA256")
			instance.init(SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")), "HmacSHA256"))
			// 32 bytes of HMAC-SHA256 become a 64-character hex string.
			return String(Hex.encodeHex(instance.doFinal(data.toByteArray(Charset.forName("UTF-8")))))
		}

		@Throws(NoSuchAlgorithmException::class, UnsupportedEncodingException::class, InvalidKeyException::class)
		fun hmacSha256Parts(key: String, dataParts: List<String>): String {
			val instance = Mac.getInstance("HmacSHA256")
			instance.init(SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")), "HmacSHA256"))
			val parts = dataParts.iterator()

			while(parts.hasNext()) {
				val s = parts.next() as String
				if(s.length < 1000) {
					instance.update(s.toByteArray(Charset.forName("UTF-8")))
				} else {
					// feed long parts to the mac in chunks of at most 1000 characters
					var index = 0
					val len = s.length

					while(index < len) {
						val dlen = if(len - index > 1000) 1000 else len - index
						instance.update(s.substring(index, index + dlen).toByteArray(Charset.forName("UTF-8")))
						index += dlen
					}
				}
			}

			return String(Hex.encodeHex(instance.doFinal()))
		}

		@get:Throws(IllegalArgumentException::class)
		var appSettings: DeviceRecordSource? = null
			private set

		val manifestPackage: String
			get() = manifestHelper.sdkPackage

		val serverUrlFromManifest: String
			get() = manifestHelper.serverUrl

		/**
		 * Reloads the manifest details on every access.
		 */
		val manifestHelper: ManifestHelper
			get() {
				iManifestHelper = ManifestHelper()
				return iManifestHelper
			}

		val sslSocketFactory: SSLSocketFactory?
			get() {
				if (defaultSslSocketFactory == null) {
					initTrustManager()
				}
				return defaultSslSocketFactory
			}

		val trustManager: X509TrustManager?
			get() {
				if (defaultTrustManager == null) {
					initTrustManager()
				}
				return defaultTrustManager
			}

		fun resolveProxy(): Proxy? {
			// The proxy is resolved once per process. After the first call, the stored result is
			// returned even if the system proxy changes.
			if (proxyChecked == 0) {
				// only check this if we are debug mode
				if (isDebug) {
					val selector = ProxySelector.getDefault()
					if (null != selector) {
						// The URI only gives the selector an http target to choose a proxy for. No
						// request is made to it.
						val list = selector.select(URI.create("http://www.somesite.com"))
						if (list.size > 0 && list[0] !== Proxy.NO_PROXY) {
							proxy = list[0]
						}
					}
				}
				proxyChecked = 1
			}
			return proxy
		}

		/**
		 * @param timestamp The date string in a format suitable for generic internet date string.
		 * @return The timestamp parsed, or 0 if it could not be parsed
		 */
		@Synchronized
		fun parseHttpDate(timestamp: String): Long {
			var result:Long = 0

			try {
				// Locale.US keeps day and month names in English whatever the device locale is. A
				// fresh formatter is built on every call.
				val date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(timestamp)
				if (date != null) {
					result = date.time
				}
			} catch (e: ParseException) {
				Logger.warn("Invalid date parsed in heartbeat header: $timestamp : ${e.message.toString()}")
			}
			// 0 means the text could not be parsed. It is not a valid epoch result to callers.
			return result
		}

		@Synchronized
		fun initTrustManager() {
			// The default factory is stored before the trust manager. Each getter tests the field it
			// returns to decide whether initialisation has run.
			defaultSslSocketFactory = SSLSocketFactory.getDefault() as SSLSocketFactory

			try {
				val trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
				// A null keystore makes the factory use the platform's default trusted
				// certificates.
				trustFactory.init(null as KeyStore?)
				val trustManagers = trustFactory.trustManagers

				// Exactly one X509 trust manager is required. Any other result throws instead of
				// picking one.
				if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
					throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers))
				} else {
					defaultTrustManager = trustManagers[0] as X509TrustManager
					return
				}
			}
			catch (e: GeneralSecurityException) {
				val message = "No System TLS"
				// A missing TLS algorithm is raised as an AssertionError rather than a checked
				// exception.
				throw Util.assertionError(message, e)
			}
		}

		/**
		 * Reads the SDK details from the application manifest meta-data.
		 */
		class ManifestHelper {
			var sdkPackage = ""
			var serverUrl = ""
			var publicKey = ""

			init {
				sdkPackage = ""
				serverUrl = ""
				publicKey = ""
				try {
					val ctx = CacheManager.getInstance().context
					val app = ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
					val bundle = app.metaData
					if (null != bundle) {
						// A key missing from the meta-data leaves its field as an empty string
						// rather than null.
						sdkPackage = bundle.getString("com.briridor.virtuososdk.client.pckg") ?: ""
						serverUrl = bundle.getString("BRIRIDOR_SERVER_URL") ?: ""
						publicKey = bundle.getString("BRIRIDOR_PUBLIC_KEY") ?: ""
					}

				} catch (e: PackageManager.NameNotFoundException) {
					Logger.error("Could not get manifest details to start SDK " + e.message)
					// If the package lookup fails, construction throws, so callers of
					// manifestHelper get a RuntimeException.
					throw RuntimeException("Cannot retrieve SDK authority", e)
				}

			}
		}

		class NoOpSettings : NetworkInfo2 {
			override
			fun getHeaders(): Map<String, String> {
				return emptyMap()
			}

			override
			fun getCount(): Int {
				// -1 is returned as the count when no settings were applied.
				return -1
			}
		}

		private lateinit var iManifestHelper: ManifestHelper

		private
		var proxyChecked = 0

		private
		var proxy: Proxy? = null

		private
		var defaultSslSocketFactory: SSLSocketFactory? = null

		private
		var defaultTrustManager: X509TrustManager? = null

		private
		var sdkPackage: String? = null

		private
		var settings: NetworkInfo2? = null

		private
		var factory: SdkFactory? = null
	}

	/**
	 * Sends broadcasts to the receivers of this application.
	 */
	object BroadcastHelper {

		private val receiversCache = ConcurrentHashMap<Int, Set<ComponentName>>()
		private val lock = Any()

		@JvmStatic
		fun registerReceiver(receiver: BroadcastReceiver?, filter: IntentFilter?) {
			// A null filter is replaced by an empty filter, which matches no actions.
			val realFilter = filter ?: IntentFilter()
			ContextCompat.registerReceiver(CacheManager.getInstance().context, receiver, realFilter, 4)
		}

		@JvmStatic
		fun sendBroadcastNoExtras(action: String, vararg receiverClass: Class<out BroadcastReceiver>) {
			sendBroadcast(action, null, *receiverClass)
		}

		@JvmStatic
		fun sendBroadcast(action: String, bundle: Bundle?, vararg receiverClass: Class<out BroadcastReceiver>) {
			sendBroadcastWithType(action, bundle, null, *receiverClass)
		}

		fun sendBroadcastWithType(action: String, bundle: Bundle?, type: String?, vararg receiverClass: Class<out BroadcastReceiver>) {
			sendBroadcastInternal(action, bundle, type, null, *receiverClass)
		}

		@JvmStatic
		fun sendBroadcastWithContext(action: String, bundle: Bundle?, context: Context?, vararg receiverClass: Class<out BroadcastReceiver>) {
			sendBroadcastInternal(action, bundle, null, context, *receiverClass)
		}

		@JvmStatic
		fun unregisterReceiver2(receiver: BroadcastReceiver?) {
			try {
				(CacheManager.getInstance().context).unregisterReceiver(receiver)
			} catch (e: IllegalArgumentException) {
				// OK to ignore
			}

		}

		fun sendBroadcastInternal(action: String, bundle: Bundle?, type: String?, context: Context?, vararg receiverClass: Class<out BroadcastReceiver>) {
			val persistentContext = context ?: CacheManager.getInstance().context

			val intent = Intent()
			intent.action = action
			bundle?.let {
				intent.putExtras(it)
			}

			type?.let {
				intent.type = type
			}

			// The cache key comes from the intent's filter fields only, so extras never change
			// which receiver set is reused. Two sends with the same action and type share one
			// entry.
			val filterCode = intent.filterHashCode()
			var mediaReceivers: Set<ComponentName>? = receiversCache[filterCode]
			if(null == mediaReceivers) {
				// resolve the receivers for this filter only once
				val pckg = persistentContext.packageName
				// The lookup above runs without the lock. Only the first miss for a filter code
				// queries the package manager, and later threads reuse the stored set.
				synchronized(lock) {
					// another thread may already have resolved the receivers for this filter
					if(receiversCache.containsKey(filterCode)) {
						mediaReceivers = receiversCache[filterCode]
					} else {
						// retrieve only the broadcast receivers that are in this app
						val set = HashSet<ComponentName>()
						(persistentContext.packageManager.queryBroadcastReceivers(intent, 0)).forEach {
							// Components from other packages that match the intent are dropped, so
							// only this application's receivers are targeted.
							if (it.activityInfo.applicationInfo.packageName == pckg) {
								set.add(ComponentName(it.activityInfo.applicationInfo.packageName, it.activityInfo.name))
							}
						}
						// safely add this if someone else hasn't yet added it.
						receiversCache.putIfAbsent(filterCode, set)
						mediaReceivers = set
					}
				}
			}
			mediaReceivers = HashSet(mediaReceivers!!)
			receiverClass.forEach {
				(mediaReceivers!! as MutableSet<ComponentName>).add(ComponentName(persistentContext, it))
			}
			// An empty set means neither the package manager query nor the caller supplied a
			// receiver, so nothing is sent.
			if (mediaReceivers!!.isEmpty()) {
				Logger.warn("Could not send broadcast for action: $action - no receivers found")
				// No point trying to send if there are no receivers in our app
				return
			}

			// The authority extra is added only after the cache lookup, so it cannot affect the
			// filter code used as the key.
			val authority = DownloadManager.Companion.getInstance(persistentContext).userAgent
			intent.putExtra("virtuoso.intent.extra.AUTHORITY", authority)
			// Each receiver gets its own copy of the intent with an explicit component. The shared
			// intent is never changed per target.
			for (name in mediaReceivers!!) {
				persistentContext.sendBroadcast(Intent(intent).setComponent(name))
			}
		}


		fun sendPackageBroadcast(ctx: Context, aAction: String, bundle: Bundle?, vararg receivers: Class<out BroadcastReceiver>?) {
			val authority = DownloadManager.Companion.getInstance(ctx).userAgent
			val prefix = "$authority."
			var act = aAction
			// An empty action is left unprefixed. An action already starting with "<authority>."
			// is not prefixed twice.
			if (!TextUtils.isEmpty(act) && !act.startsWith(prefix)) {
				act = prefix + act
			}
			var extras = bundle
			for (receiver in receivers) {
				val intent = Intent(act)
				// A null receiver class throws NullPointerException here.
				intent.component = ComponentName(ctx, receiver!!)
				// A single bundle is reused for all receivers. A caller-supplied bundle also gets
				// the package key written into it.
				if (extras == null) {
					extras = Bundle()
				}
				extras.putString("com.briridor.virtuososdk.client.pckg", authority)
				intent.putExtras(extras)
				ctx.sendBroadcast(intent)
			}
		}
	}

	object ConnectivityChecker {

		/**
		 * Checks if the device is currently connected to a data network.
		 * If the active network is null, this indicates the device is not connected to any network connection.
		 *
		 * @return true if there is an active data network, false otherwise.
		 */
		@Suppress("unused")
		fun isNetworkAvailable(context: Context): Boolean {
			val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			val activeNetwork = cm.activeNetworkInfo
			// A null active network means no connection, so false is returned.
			return activeNetwork?.isConnectedOrConnecting ?: false
		}

		/**
		 * Checks if the active network (if there is one) is a Mobile Connection
		 * @return true if the active network is a Mobile network, false otherwise
		 */
		@Suppress("MemberVisibilityCanBePrivate")
		fun isMobileConnected(context: Context): Boolean {
			val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			val activeNetwork = cm.activeNetworkInfo
			return activeNetwork?.run {
				type == ConnectivityManager.TYPE_MOBILE } ?: false
		}
	}

	object HttpConnectionFactory {
		/**
		 * Open a connection which follows redirects, applying the SDK socket factory to https connections.
		 */
		@JvmStatic
		@Throws(IOException::class)
		fun openConnection(url: URL): HttpURLConnection {
			val connection = SdkConfig.openConnection(url)
			if (connection is HttpsURLConnection) {
				// The SDK socket factory is set only on HTTPS connections. Reading it may trigger
				// trust manager initialisation.
				connection.sslSocketFactory = SdkConfig.sslSocketFactory
			}
			connection.instanceFollowRedirects = true
			return connection
		}
	}

	/**
	 * Utility methods for the process.
	 */
	object ProcessUtils {
		/**
		 * Cached main process name of the application.
		 */
		private
		val mainProcessName = AtomicReference("")

		@JvmStatic
		fun getCurrentProcessName(context: Context): String {

			var processName = mainProcessName.get()
			if (!TextUtils.isEmpty(processName)) return processName

			try {
				val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
				// This is the application's declared main process name, not the name of the
				// running process.
				processName = info.processName
				// Only the first name stored replaces the empty value. Later calls return the
				// cached name.
				mainProcessName.compareAndSet("", processName)
				return processName
			} catch (e: PackageManager.NameNotFoundException) {
				if (Logger.isLevelEnabled(Log.VERBOSE)) {
					Logger.logException("This exception was handled gracefully.  It is logged here for tracking purposes.\n " + e.message)
				}
				// On failure this returns the cached value, which is still an empty string.
				return processName
			}
		}

		/**
		 * Get the current process name.  While the Application.getProcessName method is better, it was only added in
		 * api version 28.  Manually query earlier versions for the process name.
		 *
		 * @return The current process name as queried from the Android framework.
		 *
		 * @throws Exception from the various reflection attempts to query the process name
		 */
		@Suppress("PrivatePropertyName")
		val processNameCompat: String
			@Throws(Exception::class)
			get() {
				val SDK_VER_P = 28
				if (Build.VERSION.SDK_INT >= SDK_VER_P) {
					// API 28 and later expose the process name directly. Earlier versions use
					// reflection on ActivityThread.
					return Application.getProcessName()
				} else {
					try {
						val activityThreadClass = Class.forName("android.app.ActivityThread")
						val methodName = "currentProcessName"
						val getProcessName = activityThreadClass.getDeclaredMethod(methodName)
						return getProcessName.invoke(null) as String
					} catch (e: ClassNotFoundException) {
						throw Exception(e)
					} catch (e: NoSuchMethodException) {
						throw Exception(e)
					} catch (e: IllegalAccessException) {
						throw Exception(e)
					} catch (e: InvocationTargetException) {
						throw Exception(e)
					}

				}

			}

		enum class ProcessType {
			UNKNOWN,
			MAIN_PROCESS,
			REMOTE_PROCESS
		}

		/**
		 * Get the process type for the calling process.
		 *
		 * @param context - The context
		 *
		 * @return A ProcessType enum, UNKNOWN if the process name could not be queried
		 */
		@JvmStatic
		fun getProcessType(context: Context): ProcessType {
			return try {
				// Matching the running process name against the declared main process name tells
				// the main process apart from others.
				if (this.processNameCompat == getCurrentProcessName(context)) {
					ProcessType.MAIN_PROCESS
				} else {
					ProcessType.REMOTE_PROCESS
				}
			} catch (e: Exception) {
				// Any failure to read either name yields UNKNOWN instead of throwing.
				ProcessType.UNKNOWN
			}

		}
	}
}
