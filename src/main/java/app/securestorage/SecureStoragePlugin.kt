/*
 * Connects a Flutter app to Android secure storage, biometric prompts and saved-credential APIs
 * through one method channel and two event channels. Attaching to an engine builds the helpers,
 * then loads or creates an AES/GCM key in the Android Keystore. Each method call then runs on a
 * main-thread coroutine scope and is dispatched by name in handleCall. Credential lookups answer
 * at once and report their outcome later through the companion's shared credential and result
 * sinks, which Dart installs by listening on the event channels. The activity that prompts and
 * resolution dialogs need is tracked by the activity-aware callbacks and cleared on every detach.
 */
package app.securestorage

import android.app.Activity
import android.content.Context
import android.os.Parcelable
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import app.biometrics.BiometricAuthCallback
import app.biometrics.BiometricPromptAuthenticator
import app.credentials.CredentialSaver
import app.crypto.SecureEncryptor
import app.events.CallbackHolder
import app.events.CredentialEventSink
import app.events.EventSink
import app.events.ResultEventSink
import app.storage.SecureStorage
import app.storage.Storage
import auth.AuthResult
import auth.AuthState
import auth.Credentials
import auth.SystemAuthModel
import auth.SystemAuthenticationResult
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.gson.Gson
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * onAttachedToEngine must run before any other callback, because it initializes every lateinit
 * field that the rest of the class reads.
 */
class SecureStoragePlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Built from the package name, so each app has its own keystore entry; for example, package
     * com.example.app gives SS_AES_com.example.app.
     */
    private lateinit var keystoreAlias: String
    /**
     * Null while no activity is attached; the system-auth methods then reply false without
     * prompting.
     */
    private var activity: Activity? = null
    private lateinit var keyStore: KeyStore
    /**
     * Set by initKeyStore and passed to every storage read and write.
     */
    private lateinit var secretKey: SecretKey
    private lateinit var smartLockApi: CredentialSaver
    private lateinit var storage: Storage
    private lateinit var coroutineScope: CoroutineScope
    private lateinit var biometricPromptAuthenticator: BiometricPromptAuthenticator
    // This instance's own channels and sinks; the companion's are shared by every engine's instance.
    private var ownChannels: List<EventChannel> = emptyList()
    /**
     * Holds the last sink this instance created. Detach compares it by identity so that it clears
     * the shared slot only while that slot still holds this instance's sink.
     */
    private var ownCredentialSink: EventSink? = null
    private var ownResultSink: EventSink? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(
            flutterPluginBinding.flutterEngine.dartExecutor,
            "com.melvato.plugins/secure_storage"
        )
        channel.setMethodCallHandler(this)
        setupPlugin(flutterPluginBinding)
    }

    private fun setupPlugin(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        coroutineScope = MainScope()
        context = flutterPluginBinding.applicationContext
        keystoreAlias = "SS_AES_${context.packageName}"
        smartLockApi = CredentialSaver(context)
        biometricPromptAuthenticator = BiometricPromptAuthenticator(context)
        val encryptor = SecureEncryptor()
        storage = SecureStorage(
            secureEncryptor = encryptor,
            context = context
        )
        initKeyStore()
        setupChannels(flutterPluginBinding)
    }

    private fun setupChannels(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // Writes the companion's channel fields, so the engine that attached last owns them;
        // ownChannels keeps this instance's own pair for detach.
        credentialsChannel = EventChannel(
            flutterPluginBinding.binaryMessenger,
            "secure_storage/credentials"
        )
        // On listen, the Flutter sink is wrapped and stored both in the shared slot and in
        // ownCredentialSink. On cancel, the shared slot is cleared whoever installed it.
        credentialsChannel.setStreamHandler(
            ChannelStreamHandler(
                { events -> credentialSink = CredentialEventSink(events).also { ownCredentialSink = it } },
                { credentialSink = null },
            )
        )
        resultChannel = EventChannel(
            flutterPluginBinding.binaryMessenger,
            "secure_storage/result"
        )
        resultChannel.setStreamHandler(
            ChannelStreamHandler(
                { events -> resultSink = ResultEventSink(events).also { ownResultSink = it } },
                { resultSink = null },
            )
        )
        ownChannels = listOf(credentialsChannel, resultChannel)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        // smartLockApi keeps its own activity reference, which the resolution dialog in
        // getSecureCredentials uses.
        smartLockApi.activity = binding.activity
    }

    /**
     * Both detach paths clear both references, so neither this class nor smartLockApi keeps a
     * stale activity.
     */
    override fun onDetachedFromActivity() {
        activity = null
        smartLockApi.activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        smartLockApi.activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
        smartLockApi.activity = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Removes the method handler and this instance's stream handlers, and drops its sinks.
        channel.setMethodCallHandler(null)
        ownChannels.forEach { it.setStreamHandler(null) }
        // If another instance's listener has replaced the shared sink since, that sink is left in
        // place.
        if (credentialSink === ownCredentialSink) credentialSink = null
        if (resultSink === ownResultSink) resultSink = null
        // Cancels coroutines still running in this instance's scope.
        coroutineScope.cancel()
    }

    /**
     * onMethodCall returns before the reply is sent; handleCall replies later on the main thread.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        coroutineScope.launch {
            handleCall(call, result)
        }
    }

    /**
     * The Dart caller gets one reply through result in each branch. For getSecureCredentials that
     * reply is only an acknowledgement, and the real outcome arrives on the event channels.
     */
    private suspend fun handleCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getItem" -> {
                // The argument must be the bare key string.
                val key = call.arguments as String
                result.success(storage.getItem(key, secretKey))
            }

            "setItem" -> {
                // The argument is a list of the form [key, value]; for example, ["token", "abc"]
                // stores "abc" under "token" using secretKey.
                val args = call.arguments as List<String>
                val key = args[0]
                val value = args[1]
                storage.setItem(key, value, secretKey)
                result.success(null)
            }

            "clear" -> {
                storage.clear()
                result.success(null)
            }

            "canAssociatePinWithSystemAuth" -> result.success(true)

            "getAssociatedPinWithSystemAuth", "getSystemAuthForScreenLock" -> {
                // Without an activity the call replies false and returns from handleCall without
                // showing a prompt.
                val activity = activity ?: run {
                    result.success(false)
                    return
                }
                // The title and subtitle come from the argument map's dialogTitle and
                // dialogSubtitle entries, and default to empty strings.
                val title = parseDialogTitle(call.arguments)
                val subtitle = parseDialogSubtitle(call.arguments)
                // The host activity is the app's FlutterActivity, a plain Activity.
                biometricPromptAuthenticator.authenticate(
                    activity,
                    title,
                    subtitle,
                    object : BiometricAuthCallback() {
                        // Returns the non-null local captured at the start of the call, so a later
                        // detach does not change what the authenticator gets here.
                        override fun getActivity(): Activity = activity

                        // Cancelling is reported as false, the same reply as a failed
                        // authentication.
                        override fun onCancel() {
                            result.success(false)
                        }

                        override fun onAuthResult(success: Boolean) {
                            result.success(success)
                        }
                    }
                )
            }

            "getAvailableSystemAuthType" -> {
                // Replies with Gson JSON for a SystemAuthModel of type "other" plus the
                // canAuthenticate result. Any exception becomes an error reply with empty code and
                // message.
                runCatching {
                    val model = SystemAuthModel(
                        "other",
                        biometricPromptAuthenticator.canAuthenticate()
                    )
                    result.success(Gson().toJson(model))
                }.onFailure {
                    result.error("", "", it)
                }
            }

            "setSecureCredentials" -> storeCredentials(result, call.arguments)

            "getSecureCredentials" -> {
                // The reply carries no credential; it comes later through onCredentialRetrieved
                // and notifyPrefilledResult.
                getSecureCredentials()
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    /**
     * On success with a credential, the credential is kept in smartLockApi, sent to the credential
     * sink, and followed by a Prefilled success event. On success without a credential, no event
     * is sent. On cancel, the outcome is a null credential and a Prefilled failure.
     */
    private fun getSecureCredentials() {
        smartLockApi.retrieveCredentials { requestResult ->
            when {
                requestResult.status.isSuccess -> {
                    val credential = requestResult.credential ?: return@retrieveCredentials
                    smartLockApi.setCredentials(credential.id, credential.password)
                    onCredentialRetrieved(credential)
                    notifyPrefilledResult(true)
                }

                requestResult.status.isCanceled -> {
                    onCredentialRetrieved(null)
                    notifyPrefilledResult(false)
                }

                // The resolution dialog reports back to the activity with request code 13, not to
                // this callback. If it cannot start, listeners get a null credential and a
                // failure. Any other status also gives a null credential and a failure.
                requestResult.status.statusCode == CommonStatusCodes.RESOLUTION_REQUIRED -> {
                    runCatching {
                        // If smartLockApi has no activity, the !! throws inside runCatching, and
                        // the call takes the failure path below.
                        requestResult.status.startResolutionForResult(smartLockApi.activity!!, 13)
                    }.onFailure {
                        onCredentialRetrieved(null)
                        notifyPrefilledResult(false)
                    }
                }

                else -> {
                    onCredentialRetrieved(null)
                    notifyPrefilledResult(false)
                }
            }
        }
    }

    /**
     * A non-null argument must be a Credential, or the cast throws. A null password is sent as an
     * empty string, and nothing is sent while no listener is attached.
     */
    fun onCredentialRetrieved(credential: Parcelable?) {
        if (credential != null) {
            credential as Credential
            credentialSink?.send(Credentials(credential.id, credential.password ?: ""))
        } else credentialSink?.send(null)
    }

    /**
     * A missing map or key becomes an empty string; for example, {"username": "a"} gives
     * Credentials("a", "").
     */
    private fun parseCredentials(arguments: Any): Credentials {
        val credentials = arguments as? Map<String, String?>
        return Credentials(
            credentials?.get("username") as? String ?: "",
            credentials?.get("password") as? String ?: ""
        )
    }

    private fun parseDialogTitle(arguments: Any): String {
        val credentials = arguments as? Map<String, String?>
        return credentials?.get("dialogTitle") as? String ?: ""
    }

    private fun parseDialogSubtitle(arguments: Any): String {
        val credentials = arguments as? Map<String, String?>
        return credentials?.get("dialogSubtitle") as? String ?: ""
    }

    /**
     * The save is started with request code 12, and the reply does not wait for its outcome.
     */
    private fun storeCredentials(result: MethodChannel.Result, arguments: Any) {
        val credentials = parseCredentials(arguments)
        smartLockApi.saveCredentials(
            requestCode = 12,
            login = credentials.username,
            password = credentials.password
        )
        result.success(null)
    }

    /**
     * Sends the PromptToStoreCredentials state with Success or Failure; the event is dropped when
     * no result listener is attached.
     */
    fun notifyPromptToStoreResult(success: Boolean) {
        val eventSink = resultSink ?: return
        eventSink.send(
            value = SystemAuthenticationResult(
                AuthState.PromptToStoreCredentials,
                if (success) AuthResult.Success else AuthResult.Failure,
            )
        )
    }

    /**
     * Same shape as notifyPromptToStoreResult, but with the Prefilled state that
     * getSecureCredentials reports.
     */
    fun notifyPrefilledResult(success: Boolean) {
        val eventSink = resultSink ?: return
        eventSink.send(
            value = SystemAuthenticationResult(
                AuthState.Prefilled,
                if (success) AuthResult.Success else AuthResult.Failure,
            )
        )
    }

    /**
     * Creates an AES key inside the Android Keystore under keystoreAlias, limited to encrypt and
     * decrypt with GCM and no padding. The keystore stores the key, and secretKey holds the
     * handle.
     */
    private fun generateKey() {
        val generator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
        val parameters = KeyGenParameterSpec.Builder(
            keystoreAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .build()
        generator.init(parameters)
        secretKey = generator.generateKey()
    }

    // Falls back to a freshly generated key whenever the stored one can't be loaded.
    private fun initKeyStore() {
        runCatching {
            keyStore = KeyStore.getInstance("AndroidKeyStore")
            // An AndroidKeyStore instance must be loaded before any alias query; it takes no
            // stream.
            keyStore.load(null)

            // On first run the key is generated here, and the entry read below then replaces
            // secretKey with the stored key.
            if (!keyStore.containsAlias(keystoreAlias)) {
                generateKey()
            }

            (keyStore.getEntry(keystoreAlias, null) as? KeyStore.SecretKeyEntry)?.let {
                secretKey = it.secretKey
            } ?: run {
                generateKey()
            }
        }.onFailure {
            // Any exception, including one from the first generateKey, leads to one more
            // generation attempt.
            generateKey()
        }
    }

    /**
     * Adapts two lambdas to Flutter's StreamHandler, ignoring the arguments the Dart listener
     * sends.
     */
    internal class ChannelStreamHandler(
        private val onListen: (EventChannel.EventSink) -> Unit,
        private val onCancel: () -> Unit,
    ) : EventChannel.StreamHandler {

        override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
            onListen(events)
        }

        override fun onCancel(arguments: Any?) {
            onCancel()
        }
    }

    companion object {
        /**
         * Lives in the companion, so every plugin instance in the process reads and writes the
         * same two sinks.
         */
        private val resultHolder = CallbackHolder()

        /**
         * Reassigned by each engine's setupChannels, so only the latest pair is held here.
         */
        lateinit var credentialsChannel: EventChannel
        lateinit var resultChannel: EventChannel

        /**
         * Delegates to resultHolder, so clearing or replacing the sink is seen by all instances.
         */
        private var resultSink: EventSink?
            get() = resultHolder.resultSink
            set(value) {
                resultHolder.resultSink = value
            }

        private var credentialSink: EventSink?
            get() = resultHolder.credentialSink
            set(value) {
                resultHolder.credentialSink = value
            }
    }
}
