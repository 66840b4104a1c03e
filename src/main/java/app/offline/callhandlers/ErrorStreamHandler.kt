package app.offline.callhandlers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import io.flutter.plugin.common.EventChannel

class ErrorStreamHandler(
    private val coroutineScope: CoroutineScope,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main
) : EventChannel.StreamHandler {

    private var eventSink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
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
     * The sink is captured before the launch. An error dispatched just before onCancel() is still
     * delivered to the old sink.
     */
    private fun dispatchError(sink: EventChannel.EventSink, value: Any?) {
        coroutineScope.launch(callbackDispatcher) {
            sink.success(value)
        }
    }
}
