package mapper

import channel.mapper.EventMapper
import io.flutter.plugin.common.EventChannel

/**
 * Maps the cast session volume to the volume event channel and passes each value to the active
 * volume listener as well.
 */
class RenditionInfo(
    binding: EventChannel.EventSink,
    private val volumeListener: (volume: Double) -> Unit
) : EventMapper<Double, Double>(binding) {

    override fun mapValue(event: Double): Double = event

    override fun handleStateChange(event: Double) {
        super.handleStateChange(event)
        volumeListener.invoke(event)
    }
}
