package app.offline.callhandlers

import android.util.Log

/** Tag of the offline feature's debug log. */
const val OFFLINE_LOG_TAG = "OfflineEngine"

/** Debug log of the offline handlers: the message is built only when debug logging is on. */
inline fun logD(tag: String, message: () -> String) {
    if (Log.isLoggable(tag, Log.DEBUG)) {
        Log.d(tag, message())
    }
}

inline fun dLog(message: () -> String) = logD(OFFLINE_LOG_TAG, message)

fun String.logIfDebug() = logD(OFFLINE_LOG_TAG) { this }
