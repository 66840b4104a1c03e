package app.events

/**
 * The current sinks of the secure storage event streams; null while Dart does not listen.
 */
class CallbackHolder {
    @Volatile var resultSink: EventSink? = null
    @Volatile var credentialSink: EventSink? = null
}
