package app.secure

import android.util.Log

private const val TAG = "EncryptedPreferences"

/**
 * The key store alias under which the master key of a preferences alias is kept.
 */
fun String.keyPath(): String = "$this.master_key"

/**
 * Length of the content before the first zero byte (the whole array when there is none).
 */
fun ByteArray.contentLength(): Int = indexOf(0.toByte()).let { if (it < 0) size else it }

/** Logs this message with the error. */
fun String.je(e: Throwable) {
    Log.e(TAG, this, e)
}

/** Logs this message. */
fun String.i() {
    Log.i(TAG, this)
}
