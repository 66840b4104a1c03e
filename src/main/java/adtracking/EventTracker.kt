package adtracking

import com.melvato.horizonx.horizon_ad_tracking.OmNativePluginException
import io.flutter.plugin.common.MethodCall

/**
 * Passes an ad playback event from Dart ("event", with "duration" and "volume" where the event
 * needs them) to the OM media and ad events of the player instance.
 */
object EventTracker {
    fun track(instance: AdTrackingPlugin.InstanceState, call: MethodCall) {
        val media = instance.mediaEvents
        when (val event = call.require<String>("event")) {
            "impression" -> instance.adEvents.impressionOccurred()
            "start" -> media.start(call.number("duration"), call.number("volume"))
            "firstQuartile" -> media.firstQuartile()
            "midpoint" -> media.midpoint()
            "thirdQuartile" -> media.thirdQuartile()
            "complete" -> media.complete()
            "pause" -> media.pause()
            "resume" -> media.resume()
            "bufferStart" -> media.bufferStart()
            "bufferFinish" -> media.bufferFinish()
            "skipped" -> media.skipped()
            "volumeChange" -> media.volumeChange(call.number("volume"))
            "click" -> media.adUserInteraction()
            else -> throw OmNativePluginException("Unknown OM event: $event")
        }
    }

    private fun MethodCall.number(key: String): Float = require<Number>(key).toFloat()
}
