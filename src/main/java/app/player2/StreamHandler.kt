package app.player2

import io.flutter.plugin.common.EventChannel

/**
 * Event-channel handler that hands the sink to [onListenAction] when Dart listens and calls
 * [onCancelAction] when it cancels. [currentSink] reads back whichever sink the owner holds now.
 */
class StreamHandler(
    private val onListenAction: (EventChannel.EventSink?) -> Unit,
    private val onCancelAction: () -> Unit,
    private val currentSink: () -> Any?,
) : EventChannel.StreamHandler {
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        onListenAction(events)
    }

    override fun onCancel(arguments: Any?) {
        onCancelAction()
    }

    fun getCurrentSink(): Any? = currentSink()
}
