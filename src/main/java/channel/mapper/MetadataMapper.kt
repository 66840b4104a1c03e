/*
 * Turns a possibly null cast media item into the map sent through the event sink: a nested
 * metadata map, custom data parsed from JSON, a stream type code and a duration.
 */
package channel.mapper

import app.cast2.ChromeCastMedia
import com.google.gson.Gson

class MetadataMapper(
    binding: io.flutter.plugin.common.EventChannel.EventSink
) : EventMapper<ChromeCastMedia?, Map<String, Any?>>(binding) {
    override fun mapValue(media: ChromeCastMedia?): Map<String, Any?> {

        val metadata = with(media?.mediaData) {
            mapOf(
                "title" to this?.title ,
                "studio" to this?.studio ,
                "seriesTitle" to this?.seriesTitle ,
                "season" to this?.season ,
                "episode" to this?.episode
            )
        }

        return mutableMapOf<String, Any?>().apply {
            put("metadata" , metadata)
            // Custom data is turned into a string and parsed as JSON, and an empty map is stored
            // whenever parsing yields null.
            put(
                "customData" ,
                Gson().fromJson("${media?.mediaInfoCustomData}" , HashMap::class.java) ?: mutableMapOf<String, Any>()
            )
            // Falls back to 99 when the media or its stream type is null.
            put("streamType" , media?.streamType?.value ?: 99)
            // The duration is divided by 1000 before becoming a Double, and the key is left out
            // entirely when there is no duration.
            media?.duration?.let { put("duration" , (it / 1000).toDouble()) }
        }
    }

    companion object {
    }
}
