package com.briridor.common.utility

import android.util.Log

/**
 * The SDK's logger. Every level call is written to the Android log when that level passes the
 * current threshold (`isLoggable`). Java calls it through the static methods (`Logger.debug(...)`)
 * or through the companion under its several field names (`Logger.INSTANCE`, `Logger.Companion`,
 * `Logger.instance`, `Logger.logger`); Kotlin through `Logger.debug(...)`.
 *
 * Messages with further arguments are formatted with `String.format`; a `Throwable` among the
 * arguments is logged with its stack trace.
 */
class Logger private constructor() {
    companion object {
        @JvmField val INSTANCE: Companion = this
        @JvmField val instance: Companion = this
        @JvmField val logger: Companion = this

        private const val DEFAULT_TAG = "SdkLogger"
        private const val MAX_TAG_LENGTH = 23

        /** The lowest Android log level (Log.VERBOSE..Log.ASSERT) that is written. */
        @Volatile private var level: Int = Log.INFO
        /** Whether logging is on at all. */
        @Volatile private var enabled: Boolean = true
        /** Whether detailed (per item) messages are written at the levels that pass. */
        @Volatile private var detailed: Boolean = false

        @JvmStatic fun setLogLevel(newLevel: Int) { level = newLevel }
        @JvmStatic fun getLogLevel(): Int = level
        @JvmStatic fun setEnabled(on: Boolean) { enabled = on }
        @JvmStatic fun setDetailLogging(on: Boolean) { detailed = on }

        @JvmStatic fun isEnabled(lvl: Int): Boolean = enabled && lvl >= Log.VERBOSE
        @JvmStatic fun isLoggable(lvl: Int): Boolean = enabled && lvl >= level
        @JvmStatic fun shouldLog(lvl: Int): Boolean = isLoggable(lvl)
        @JvmStatic fun isLevelEnabled(lvl: Int): Boolean = isLoggable(lvl)
        @JvmStatic fun isDetailLoggable(lvl: Int): Boolean = detailed && isLoggable(lvl)

        @JvmStatic fun verbose(msg: String?, vararg args: Any?) = write(Log.VERBOSE, null, msg, args)
        @JvmStatic fun trace(msg: String?, vararg args: Any?) = write(Log.VERBOSE, null, msg, args)
        @JvmStatic fun debug(msg: String?, vararg args: Any?) = write(Log.DEBUG, null, msg, args)
        @JvmStatic fun info(msg: String?, vararg args: Any?) = write(Log.INFO, null, msg, args)
        @JvmStatic fun log(msg: String?, vararg args: Any?) = write(Log.INFO, null, msg, args)
        @JvmStatic fun warn(msg: String?, vararg args: Any?) = write(Log.WARN, null, msg, args)
        @JvmStatic fun warning(msg: String?, vararg args: Any?) = write(Log.WARN, null, msg, args)
        @JvmStatic fun error(msg: String?, vararg args: Any?) = write(Log.ERROR, null, msg, args)
        @JvmStatic fun logError(msg: String?, vararg args: Any?) = write(Log.ERROR, null, msg, args)
        @JvmStatic fun critical(msg: String?, vararg args: Any?) = write(Log.ASSERT, null, msg, args)

        @JvmStatic fun v(msg: String?, vararg args: Any?) = write(Log.VERBOSE, null, msg, args)
        @JvmStatic fun d(msg: String?, vararg args: Any?) = write(Log.DEBUG, null, msg, args)
        @JvmStatic fun d(t: Throwable) = write(Log.DEBUG, null, t.toString(), arrayOf(t))
        @JvmStatic fun i(msg: String?, vararg args: Any?) = write(Log.INFO, null, msg, args)
        @JvmStatic fun w(msg: String?, vararg args: Any?) = write(Log.WARN, null, msg, args)
        @JvmStatic fun e(msg: String?, vararg args: Any?) = write(Log.ERROR, null, msg, args)

        /** Logs at INFO under the given tag instead of the caller's class name. */
        @JvmStatic fun logWithTag(tag: String?, msg: String?, vararg args: Any?) = write(Log.INFO, tag, msg, args)

        /** A caught exception, logged with its stack trace for tracking. */
        @JvmStatic fun logException(t: Throwable) =
            write(Log.WARN, null, "Handled exception: $t", arrayOf(t))

        /** A handled problem described by a message, logged for tracking. */
        @JvmStatic fun logException(msg: String?) = write(Log.WARN, null, msg, emptyArray())

        /** An unexpected exception, logged at ERROR with its stack trace. */
        @JvmStatic fun reportException(t: Throwable) =
            write(Log.ERROR, null, "Reported exception: $t", arrayOf(t))

        private fun write(lvl: Int, tag: String?, msg: String?, args: Array<out Any?>) {
            if (!isLoggable(lvl)) return
            var thrown: Throwable? = null
            val formatArgs = ArrayList<Any?>(args.size)
            for (a in args) {
                if (a is Throwable && thrown == null) thrown = a else formatArgs.add(a)
            }
            var text = msg ?: "null"
            if (formatArgs.isNotEmpty()) {
                text = try {
                    String.format(text, *formatArgs.toTypedArray())
                } catch (ex: RuntimeException) {
                    text + " " + formatArgs.joinToString(", ")
                }
            }
            if (thrown != null) text = text + "\n" + Log.getStackTraceString(thrown)
            Log.println(lvl, tag ?: callerTag(), text)
        }

        /** The simple name of the class that called the logger, cut to the Android tag limit. */
        private fun callerTag(): String {
            val own = Logger::class.java.name
            for (element in Throwable().stackTrace) {
                val cls = element.className
                if (!cls.startsWith(own)) {
                    val simple = cls.substringAfterLast('.').substringBefore('$')
                    return if (simple.length > MAX_TAG_LENGTH) simple.substring(0, MAX_TAG_LENGTH) else simple
                }
            }
            return DEFAULT_TAG
        }
    }
}
