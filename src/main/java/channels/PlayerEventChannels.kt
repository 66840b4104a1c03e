package channels

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.EventChannel

/**
 * The event sinks of one player ("horizon_player/..." or "horizon_ad_player/..."). PlayerPlugin2
 * sets each sink when Dart listens on its event channel and clears it on cancel; the player code
 * sends through whichever sink is current, so events raised while nobody listens are dropped.
 * Events must reach Flutter on the main thread: [post], [postAction] and [runOnMainThread] get
 * them there.
 */
class PlayerEventChannels {
    private val mainHandler = Handler(Looper.getMainLooper())

    var adsSink: EventChannel.EventSink? = null
    var adPlaybackErrorSink: AdPlaybackErrorSink? = null
    var scteSegmentsSink: EventChannel.EventSink? = null
    var audioTracksSink: EventChannel.EventSink? = null
    var bitrateSink: EventChannel.EventSink? = null
    var durationSink: EventChannel.EventSink? = null
    var errorSink: ErrorSink? = null
    @get:JvmName("getIsSeekingSink") @set:JvmName("setIsSeekingSink")
    var isSeekingSink: EventChannel.EventSink? = null
    var stateSink: EventChannel.EventSink? = null
    var positionSink: EventChannel.EventSink? = null
    var textTracksSink: EventChannel.EventSink? = null
    var volumeSink: EventChannel.EventSink? = null
    var pipStateSink: EventChannel.EventSink? = null
    var pipClosedStateSink: EventChannel.EventSink? = null
    var playerInfoSink: EventChannel.EventSink? = null
    var manifestTypeSink: EventChannel.EventSink? = null
    var hdmiStateSink: EventChannel.EventSink? = null

    // The same sinks under the names the player code reads them by.

    /** Ad breaks found in the manifest ("/ads"). */
    val zaltaDorChannel: EventChannel.EventSink? get() = adsSink
    val scteSegmentsChannel: EventChannel.EventSink? get() = scteSegmentsSink
    val manifestTypeChannel: EventChannel.EventSink? get() = manifestTypeSink

    /** Player status ("Inactive", ...), sent on the picture-in-picture state channel. */
    val statusSink: EventChannel.EventSink? get() = pipStateSink
    val errorCallback: ErrorSink? get() = errorSink

    /** Volume values forwarded by StreamValueForwarder ("/volume"). */
    fun getStreamValueSink(): EventChannel.EventSink? = volumeSink

    fun seekChannel(): EventChannel.EventSink? = isSeekingSink
    fun volumeChannel(): EventChannel.EventSink? = volumeSink
    fun pipStateChannel(): EventChannel.EventSink? = pipStateSink
    fun pipChannel(): EventChannel.EventSink? = pipClosedStateSink

    fun errorSink(): ErrorSink? = errorSink
    fun adErrorSink(): AdPlaybackErrorSink? = adPlaybackErrorSink
    fun durationSink(): EventChannel.EventSink? = durationSink
    fun stateSink(): EventChannel.EventSink? = stateSink

    /** Seeking ends once the player is ready: READY sends false on "/isSeeking". */
    fun readySink(): EventChannel.EventSink? = isSeekingSink

    /** Bandwidth estimates ("/bitrate"). */
    fun getBandwidthSink(): EventChannel.EventSink? = bitrateSink

    /** Runs [action] on the main thread, after the current message. */
    fun post(action: () -> Unit) {
        mainHandler.post { action() }
    }

    fun postAction(recipe: () -> Unit) {
        mainHandler.post { recipe() }
    }

    /** Runs [action] at once when already on the main thread, otherwise posts it there. */
    fun runOnMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post { action() }
    }
}
