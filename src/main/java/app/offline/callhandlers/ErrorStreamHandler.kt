package app.offline.callhandlers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pt.d_2

class ErrorStreamHandler(
    private val coroutineScope: CoroutineScope,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main
) : d_2.d_3 {

    private var eventSink: d_2.b_2? = null

    override fun a(arguments: Any?, events: d_2.b_2?) {
        eventSink = events
    }

    override fun j(arguments: Any?) {
        eventSink = null
    }

    fun onError(error: EngineError) {
        // Diagnostic message; it is built but not emitted anywhere.
        "ErrorStreamHandler.onError: $error"

        // With no sink attached the error is discarded, not queued.
        eventSink?.let { sink ->
            dispatchError(sink, error.toParams())
        }
    }

    /**
     * The sink is captured before the launch. An error dispatched just before j() is still
     * delivered to the old sink.
     */
    private fun dispatchError(sink: d_2.b_2, value: Any?) {
        coroutineScope.launch(callbackDispatcher) {
            sink.success(value)
        }
    }
}
