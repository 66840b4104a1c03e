package channel.mapper

import io.flutter.plugin.common.EventChannel

/**
 * An event sink that maps each cast event to the value Dart receives on its event channel and
 * sends it to the channel's sink.
 */
abstract class EventMapper<T, R>(
    private val binding: EventChannel.EventSink
) : EventChannel.EventSink {

    abstract fun mapValue(event: T): R

    /**
     * Sends the mapped event; subclasses may also react to the event itself.
     */
    open fun handleStateChange(event: T) {
        binding.success(mapValue(event))
    }

    fun emit(event: T) {
        handleStateChange(event)
    }

    @Suppress("UNCHECKED_CAST")
    override fun success(event: Any?) {
        handleStateChange(event as T)
    }

    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
        binding.error(errorCode, errorMessage, errorDetails)
    }

    override fun endOfStream() {
        binding.endOfStream()
    }
}
