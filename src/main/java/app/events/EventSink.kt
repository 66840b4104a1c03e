package app.events

/**
 * A Dart event stream of the secure storage plugin.
 */
interface EventSink {
    fun send(value: Any?)
}
