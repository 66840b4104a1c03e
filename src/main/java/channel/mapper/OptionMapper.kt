/*
 * Maps each cast device to a name, id and selection flag, using empty strings and false for a null
 * device or null fields, so list length and order are kept.
 */
package channel.mapper

import cast.ChromeCastDevice

class OptionMapper(
    binding: io.flutter.plugin.common.EventChannel.EventSink
) : EventMapper<List<ChromeCastDevice?>, List<Map<String, Any>>>(binding) {

    override fun mapValue(event: List<ChromeCastDevice?>): List<Map<String, Any>> {
        return event.map {
            mapOf(
                "name" to (it?.name ?: ""),
                "id" to (it?.id ?: ""),
                "isSelected" to (it?.isSelected ?: false)
            )
        }
    }

    companion object {
    }
}
