package app.offline.callhandlers

import app.offline2.Reloadable
import app.player.CastPlayer
import engine.EngineStateListener
import engine.EngineStatus
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import io.flutter.plugin.common.EventChannel
import org.koin.core.component.KoinComponent

class EngineStateStreamHandler(
    private val engineStateController: CastPlayer,
    private val coroutineScope: CoroutineScope,
    private val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main
) : EventChannel.StreamHandler, KoinComponent, Reloadable {

    private var eventSink: EventChannel.EventSink? = null

    private val engineStateListener = object : EngineStateListener {
        override fun onStatusChanged(status: EngineStatus) {
            // Diagnostic message; it is built but not emitted anywhere.
            "EngineStateStreamHandler. engineStatusChanged: $status engineStateEvents is null: ${eventSink == null}"
            // The sink is read on callbackDispatcher, so status changes that land after onCancel() are
            // dropped.
            coroutineScope.launch(callbackDispatcher) {
                eventSink?.success(status.toValue())
            }
        }
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
        subscribe()
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
        engineStateController.removeListener(engineStateListener)
    }

    private fun subscribe() {
        engineStateController.addListener(engineStateListener)
    }

    /**
     * The listener is only re-registered while a sink is attached. After onCancel(), reload does nothing.
     */
    override fun reload() {
        if (eventSink == null) return

        subscribe()
    }
}
