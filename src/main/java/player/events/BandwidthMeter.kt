package player.events

import android.os.SystemClock
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter

/**
 * The bandwidth figures of the debug overlay: [getReportedBitrate] is the estimate of the
 * player's bandwidth meter, [getActualBitrate] the average over what [tracker] counted since the
 * last [reset] (bytes transferred in that time, in bits per second).
 */
class BandwidthMeter(
    private val bandwidthMeter: DefaultBandwidthMeter,
    private val tracker: BandwidthTracker,
) {
    private var startedAtMs = SystemClock.elapsedRealtime()

    fun getReportedBitrate(): Long = bandwidthMeter.bitrateEstimate

    fun getActualBitrate(): Long {
        val elapsedMs = SystemClock.elapsedRealtime() - startedAtMs
        if (elapsedMs <= 0) return 0L
        return tracker.totalBytes * 8L * 1000L / elapsedMs
    }

    fun reset() {
        tracker.resetTotalBytes()
        startedAtMs = SystemClock.elapsedRealtime()
    }
}
