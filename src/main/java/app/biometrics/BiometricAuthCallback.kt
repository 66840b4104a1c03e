package app.biometrics

import android.app.Activity

/**
 * Result of a system authentication prompt: a finished prompt reports success or failure, a
 * dismissed one reports cancel. The activity is the one the prompt runs in.
 */
abstract class BiometricAuthCallback {
    abstract fun getActivity(): Activity

    abstract fun onCancel()

    abstract fun onAuthResult(success: Boolean)
}
