package app.offline.callhandlers

import app.offline2.Reloadable
import engine.CastPlayer
import engine.EngineStateListener
import engine.EngineStatus
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pt.d_2
import yv.c_2

class EngineStateStreamHandler(
    private val engineStateController: CastPlayer,
    private val coroutineScope: CoroutineScope,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main
) : d_2.d_3, c_2, Reloadable {

    private var eventSink: d_2.b_2? = null

    private val engineStateListener = object : EngineStateListener {
        override fun onStatusChanged(status: EngineStatus) {
            // Diagnostic message; it is built but not emitted anywhere.
            "EngineStateStreamHandler. engineStatusChanged: $status engineStateEvents is null: ${eventSink == null}"
            // The sink is read on callbackDispatcher, so status changes that land after j() are
            // dropped.
            coroutineScope.launch(callbackDispatcher) {
                eventSink?.success(status.toValue())
            }
        }
    }

    override fun a(arguments: Any?, events: d_2.b_2?) {
        eventSink = events
        subscribe()
    }

    override fun j(arguments: Any?) {
        eventSink = null
        engineStateController.removeListener(engineStateListener)
    }

    private fun subscribe() {
        engineStateController.addListener(engineStateListener)
    }

    /**
     * The listener is only re-registered while a sink is attached. After j(), reload does nothing.
     */
    override fun reload() {
        if (eventSink == null) return

        subscribe()
    }
}
