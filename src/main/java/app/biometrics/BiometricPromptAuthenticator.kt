/*
 * Confirms the user in one of two ways, chosen by Android version. From 10 (Q) a BiometricPrompt
 * accepts weak biometrics or the device credential and reports on the main thread. Below 10 the
 * keyguard's confirm-credential activity is started, and its result comes back by broadcast to a
 * one-shot receiver. canAuthenticate asks BiometricManager on 11 (R) and later, and otherwise
 * falls back to whether the keyguard is secure.
 */
package app.biometrics

import android.app.Activity
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import androidx.core.content.ContextCompat

/**
 * Asks the user to confirm with the system authentication: biometrics or the screen lock. From
 * Android 10 the system prompt does both; before that the screen-lock confirmation activity is
 * started with request code 400, whose result the activity broadcasts back as
 * ACTION_AUTHENTICATION_FALLBACK.
 */
class BiometricPromptAuthenticator(private val context: Context) {

    /**
     * Looked up on each access, and may be null, so every use goes through a safe call.
     */
    private val keyguardManager: KeyguardManager?
        get() = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager

    /**
     * True when the device has a screen lock or enrolled biometrics to authenticate with.
     */
    fun canAuthenticate(): Boolean {
        // The check with an authenticator mask exists only from Android 11. On older releases, or
        // when it reports anything but success, the keyguard decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val manager = context.getSystemService(BiometricManager::class.java)
            if (manager?.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK or
                    BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS) {
                return true
            }
        }
        // A null keyguard service gives false, not an exception.
        return keyguardManager?.isDeviceSecure == true
    }

    fun authenticate(activity: Activity, title: String, subtitle: String, callback: BiometricAuthCallback) {
        // Android 9 and below cannot offer the credential inside the prompt, so they take the
        // confirmation activity path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            showPrompt(activity, title, subtitle, callback)
        } else {
            confirmDeviceCredential(activity, title, subtitle, callback)
        }
    }

    @Suppress("DEPRECATION")
    private fun showPrompt(activity: Activity, title: String, subtitle: String, callback: BiometricAuthCallback) {
        val builder = BiometricPrompt.Builder(activity).setTitle(title)
        if (subtitle.isNotEmpty()) builder.setSubtitle(subtitle)
        // setAllowedAuthenticators needs Android 11. On Android 10 the deprecated
        // setDeviceCredentialAllowed is what lets the screen lock stand in for biometrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.DEVICE_CREDENTIAL
            )
        } else {
            builder.setDeviceCredentialAllowed(true)
        }
        // The CancellationSignal is not kept anywhere. The main executor delivers every callback
        // on the UI thread.
        builder.build().authenticate(
            CancellationSignal(),
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
                    callback.onAuthResult(true)
                }

                // Cancellation by the system or by the user reports onCancel, and every other
                // error counts as a failed authentication. A single rejected biometric is not
                // handled, so the prompt stays open for another try.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                    if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED ||
                        errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                        callback.onCancel()
                    } else {
                        callback.onAuthResult(false)
                    }
                }
            }
        )
    }

    @Suppress("DEPRECATION")
    private fun confirmDeviceCredential(activity: Activity, title: String, subtitle: String, callback: BiometricAuthCallback) {
        val intent = keyguardManager?.createConfirmDeviceCredentialIntent(title, subtitle)
        if (intent == null) {
            // No screen lock is set, so there is nothing to confirm with.
            callback.onAuthResult(false)
            return
        }
        // The receiver is registered and unregistered on the application context, so it is not
        // tied to the activity's lifetime.
        val appContext = activity.applicationContext
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context, result: Intent) {
                // Unregistering on the first broadcast makes the receiver one-shot; each
                // authenticate call registers its own.
                appContext.unregisterReceiver(this)
                // A missing result code defaults to RESULT_CANCELED. Anything but RESULT_OK, a
                // failed confirmation included, is reported as a cancel rather than a failure.
                when (result.getIntExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED)) {
                    Activity.RESULT_OK -> callback.onAuthResult(true)
                    else -> callback.onCancel()
                }
            }
        }
        // The receiver is registered before the activity starts, so the result broadcast cannot
        // arrive first. RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
        ContextCompat.registerReceiver(appContext, receiver, IntentFilter(ACTION_AUTHENTICATION_FALLBACK),
            ContextCompat.RECEIVER_NOT_EXPORTED)
        // Started from the callback's activity, not the activity argument, so the result with
        // request code 400 arrives at that activity.
        callback.getActivity().startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
        /**
         * The result handler that relays the outcome must use this request code, action and extra
         * name exactly.
         */
        const val REQUEST_CODE = 400
        const val ACTION_AUTHENTICATION_FALLBACK =
            "com.melvato.secure_storage.systemAuthentication.ACTION_AUTHENTICATION_FALLBACK"
        const val EXTRA_RESULT_CODE = "ACTION_AUTHENTICATION_FALLBACK_RESULT_CODE"
    }
}
