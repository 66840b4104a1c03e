package channels

import io.flutter.plugin.common.EventChannel
import player.errors.PlayerError

/**
 * Wraps the "/error" event sink of a player: each player error goes to Dart as its map
 * (code, description, analyticsMessage, and whatever the error subclass adds).
 */
class ErrorSink(private val sink: EventChannel.EventSink?) {
    fun report(error: PlayerError) {
        sink?.success(error.toMap())
    }

    fun onError(error: PlayerError) = report(error)
}
