package app.player2

import android.content.Context
import android.os.Handler
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import app.playerconfig.PlayerConfiguration

/**
 * The bandwidth meter of a new player. With static limits in the configuration, the estimate
 * starts from their top bitrate instead of the network-type default. [listener] (the tracker
 * that feeds "/bitrate") gets every bandwidth sample on [handler].
 */
class BandwidthMeterFactory {
    fun create(
        configuration: PlayerConfiguration,
        context: Context,
        handler: Handler,
        listener: BandwidthMeter.EventListener,
    ): BandwidthMeter {
        val builder = DefaultBandwidthMeter.Builder(context)
        configuration.staticLimits?.let { builder.setInitialBitrateEstimate(it.maxBitrate) }
        val meter = builder.build()
        meter.addEventListener(handler, listener)
        return meter
    }
}
