package app.coroutines

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Delay
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher


/**
 * Sealed, so only subclasses in this package and module can extend it.
 */
@OptIn(InternalCoroutinesApi::class)
internal sealed class MainDispatcherBase : MainCoroutineDispatcher(), Delay

/**
 * Runs coroutines on the looper of [handler]: each dispatch is posted to the handler, and delays
 * are posted with the delay. The [immediate] variant runs blocks at once when already on the
 * handler's looper.
 */
@OptIn(InternalCoroutinesApi::class)
internal class EngineListener private constructor(
    private val handler: Handler,
    private val invokeImmediately: Boolean
) : MainDispatcherBase() {

    constructor(handler: Handler) : this(handler, false)

    override val immediate: EngineListener =
        if (invokeImmediately) this else EngineListener(handler, true)

    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (!handler.post(block)) {
            // The looper has quit: run the block where it stands rather than lose it.
            block.run()
        }
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val block = Runnable { with(continuation) { resumeUndispatched(Unit) } }
        if (handler.postDelayed(block, timeMillis.coerceAtMost(MAX_DELAY))) {
            continuation.invokeOnCancellation { handler.removeCallbacks(block) }
        } else {
            continuation.cancel()
        }
    }

    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
        if (handler.postDelayed(block, timeMillis.coerceAtMost(MAX_DELAY))) {
            return DisposableHandle { handler.removeCallbacks(block) }
        }
        return DisposableHandle { }
    }

    override fun toString(): String = "EngineListener(${handler.looper})" + if (invokeImmediately) ".immediate" else ""

    override fun equals(other: Any?): Boolean =
        other is EngineListener && other.handler === handler && other.invokeImmediately == invokeImmediately

    override fun hashCode(): Int = System.identityHashCode(handler) xor if (invokeImmediately) 1231 else 1237

    private companion object {
        const val MAX_DELAY = Long.MAX_VALUE / 2
    }
}
