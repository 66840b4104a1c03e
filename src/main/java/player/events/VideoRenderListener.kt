package player.events

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.analytics.AnalyticsListener

/**
 * Analytics listener of the player that remembers the name of the video decoder in use, for the
 * debug overlay ("" until a video decoder is initialized, and again after it is released).
 */
@UnstableApi
class VideoRenderListener : AnalyticsListener {
    @Volatile
    private var decoderName: String = ""

    fun getDecoderName(): String = decoderName

    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long,
    ) {
        this.decoderName = decoderName
    }

    override fun onVideoDecoderReleased(eventTime: AnalyticsListener.EventTime, decoderName: String) {
        if (this.decoderName == decoderName) this.decoderName = ""
    }
}
