/*
 * Lets a background thread call a Flutter method channel and block until Dart answers. execute
 * posts the call to the main looper. A ChannelResultHandler writes the outcome into a shared
 * reference and releases a one-shot latch that the caller waits on. notifyEvent posts a call with
 * no result handler and returns at once. The provider lambda must yield a MethodChannel or the
 * cast throws.
 */
package app.accessibility

import android.os.Handler
import android.os.Looper
import app.viper.core.Executor2
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class BlockingMethodInvoker: Executor2 {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Every outcome, including notImplemented, counts the latch down once, so the waiting thread
     * is always released. notImplemented leaves the result at its initial null.
     */
    class ChannelResultHandler(
        private val countDownLatch: CountDownLatch,
        private val onSuccess: (Any?) -> Unit,
        private val onError: ((String, String?, Any?) -> Unit)?
    ) : MethodChannel.Result {
        override fun success(result: Any?) {
            onSuccess(result)
            countDownLatch.countDown()
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            onError?.invoke(errorCode, errorMessage, errorDetails)
            countDownLatch.countDown()
        }

        override fun notImplemented() {
            countDownLatch.countDown()
        }
    }

    private fun invokeChannelMethod(methodChannel: MethodChannel, method: String, args: Any?, countDownLatch: CountDownLatch, result: Ref.ObjectRef<Any?>, errorCallback: ((String, String?, Any?) -> Unit)?) {
        // An error sets the result to null before forwarding to errorCallback, so execute returns
        // null for any Dart error.
        methodChannel.invokeMethod(method, args, ChannelResultHandler(countDownLatch, onSuccess = { it -> result.element = it }, onError = { errorCode, errorMessage, errorDetails ->
            result.element = null
            errorCallback?.let { it(errorCode, errorMessage, errorDetails) }
        }))
    }

    private fun invokeChannelMethodWithoutResult(methodChannel: MethodChannel, method: String, args: Any?) {
        methodChannel.invokeMethod(method, args, null)
    }

    /**
     * Must not run on the main thread: the call is posted to the main looper, and waiting on the
     * latch there would block the looper, so the call would never run.
     */
    override fun <T> execute(methodChannelProvider: () -> Any?, method: String, args: Any?, errorCallback: ((String, String?, Any?) -> Unit)?): T {
        val result = Ref.ObjectRef<Any?>()
        val countDownLatch = CountDownLatch(1)
        val methodChannel = methodChannelProvider() as MethodChannel
        mainHandler.post { invokeChannelMethod(methodChannel, method, args, countDownLatch, result, errorCallback) }
        // Wait for the main-thread call to report back; an interrupt is kept and restored afterwards
        var interrupted = false
        while (true) {
            try { countDownLatch.await(); break } catch (e: InterruptedException) { interrupted = true }
        }
        if (interrupted) Thread.currentThread().interrupt()
        // Unchecked cast, so a mismatched result type only fails where the caller uses the value.
        return result.element as T
    }

    override fun notifyEvent(methodChannelProvider: () -> Any?, method: String, data: Any?) {
        val methodChannel = methodChannelProvider() as MethodChannel
        // Fire-and-forget: nothing waits, and any reply is discarded.
        mainHandler.post { invokeChannelMethodWithoutResult(methodChannel, method, data) }
    }
}
