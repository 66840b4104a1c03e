package app.player.debug

import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Calls a method on the Dart side of a channel and suspends until Dart answers: the answer's map
 * (an empty map when Dart answers with something else or nothing), or an exception when Dart
 * answers with an error or has no handler for the method.
 */
object ChannelInvoker {

    @JvmStatic
    suspend fun invokeMethod(channel: MethodChannel, method: String, arguments: Any?): Map<String, Any?> =
        suspendCancellableCoroutine { continuation ->
            channel.invokeMethod(method, arguments, object : MethodChannel.Result {
                override fun success(result: Any?) {
                    @Suppress("UNCHECKED_CAST")
                    continuation.resume((result as? Map<String, Any?>) ?: emptyMap())
                }

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    continuation.resumeWithException(IllegalStateException("$method failed: $errorCode $errorMessage"))
                }

                override fun notImplemented() {
                    continuation.resumeWithException(UnsupportedOperationException("$method is not implemented on the Dart side"))
                }
            })
        }
}
