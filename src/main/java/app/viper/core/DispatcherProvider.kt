package app.viper.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The coroutine dispatchers a component runs its work on: [main] for the UI thread and event
 * sinks, [io] for disk and network. [create] gives the standard ones.
 */
class DispatcherProvider(
    val main: CoroutineDispatcher,
    val io: CoroutineDispatcher,
) {
    companion object {
        @JvmStatic
        fun create(): DispatcherProvider = DispatcherProvider(Dispatchers.Main, Dispatchers.IO)
    }
}
