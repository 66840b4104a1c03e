/*
 * Maps each cast session state to a status string for the event sink, and on every state change
 * also tells a callback whether the session counts as connected.
 */
package channel.mapper

import cast.CastSessionState

class StateEventMapper(
    binding: io.flutter.plugin.common.EventChannel.EventSink ,
    private val stateEventListener: (connected: Boolean) -> Unit) :
        EventMapper<CastSessionState, String>(binding) {

    override fun mapValue(event: CastSessionState): String {
        return when (event) {
            CastSessionState.STARTING -> "connecting"
            CastSessionState.ENDED , CastSessionState.UNKNOWN -> "disconnected"
            CastSessionState.RESUMED -> "resumed"
            CastSessionState.RESUMING -> "resuming"
            CastSessionState.STARTED -> "connected"
            CastSessionState.ENDING -> "disconnecting"
        }
    }

    /**
     * The base handling runs first, then the callback.
     */
    override fun handleStateChange(event: CastSessionState) {
        super.handleStateChange(event)
        // Transitional states count as connected: STARTING and RESUMING give true before the
        // session is fully up. ENDING, ENDED and UNKNOWN give false.
        val connected = when (event) {
            CastSessionState.STARTED , CastSessionState.RESUMED ,
            CastSessionState.RESUMING , CastSessionState.STARTING -> true
            else -> false
        }
        stateEventListener.invoke(connected)
    }

    companion object {
    }
}
