/*
 * Wraps a WindowInfoTracker so callers can receive layout updates through Consumer callbacks on a
 * chosen Executor instead of collecting a Flow. Each registered consumer maps to one coroutine Job
 * that collects the activity's layout flow on that executor. Removing the consumer cancels its
 * Job. A lock guards the map, so add and remove can be called from any thread.
 */
package app.window

import android.app.Activity
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import androidx.core.util.Consumer
import java.util.LinkedHashMap
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Adapter that exposes the Flow-based [WindowInfoTracker] API through callbacks.
 */
public class WindowInfoTrackerCallbackAdapter constructor(
    private val tracker: WindowInfoTracker,
) : WindowInfoTracker {
    private val lock = ReentrantLock()
    private val listeners = LinkedHashMap<Consumer<*>, Job>()

    override fun windowLayoutInfo(activity: Activity): Flow<WindowLayoutInfo> =
        tracker.windowLayoutInfo(activity)

    private fun <T> addListener(
        executor: Executor,
        consumer: Consumer<T>,
        flow: Flow<T>,
    ): Unit = lock.withLock {
        // A consumer that is already registered is ignored, so its first activity and executor
        // stay in effect.
        if (listeners[consumer] == null) {
            val scope = CoroutineScope(executor.asCoroutineDispatcher())
            listeners[consumer] = scope.launch {
                flow.collect { consumer.accept(it) }
            }
        }
    }

    private fun <T> cancelCollection(consumer: Consumer<T>): Unit = lock.withLock {
        // Collection is cancelled before the entry is dropped; removing an unknown consumer does
        // nothing.
        listeners[consumer]?.cancel()
        listeners.remove(consumer)
    }

    public fun addListener(
        activity: Activity,
        executor: Executor,
        consumer: Consumer<WindowLayoutInfo>,
    ): Unit = addListener(executor, consumer, tracker.windowLayoutInfo(activity))

    public fun removeListener(
        consumer: Consumer<WindowLayoutInfo>,
    ): Unit = cancelCollection(consumer)
}
