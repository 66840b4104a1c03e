package com.briridor.common.utility

/**
 * The SDK logger as some Kotlin callers name it: `CnCLogger.Log` is the shared [Logger].
 */
object CnCLogger {
    @JvmField val Log: Logger.Companion = Logger.INSTANCE
}
