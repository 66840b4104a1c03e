/*
 * Turns ExoPlayer callbacks into events on the Flutter-facing channels and decides which playback
 * errors reload the stream. State and play-when-ready changes both go through handlePlayerState,
 * which emits ready, track and state updates. Errors pass through a chain: timeouts are dropped
 * and HTTP or parser source failures become ad errors. DRM and a limited number of codec failures
 * reload the source, behind-live-window errors restart it, and the rest are reported as generic
 * errors. Fields keep the readiness history, the codec retry count and the last play-when-ready
 * flag.
 */
package player.events

import android.media.MediaCodec
import androidx.media3.common.ParserException
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.source.BehindLiveWindowException
import app.drm2.DrmFallbackHandler
import app.player.debug.StateDescriber
import app.player.debug.TrackUpdateListener
import channels.AdPlaybackErrorSink
import channels.PlayerEventChannels
import androidx.media3.exoplayer.ExoPlayer
import app.metrics.MetricsReporter
import org.koin.core.component.KoinComponent
import player.errors.GenericPlayerError
import player.errors.HttpStreamingError
import screen.DisplayUtilsKt.millisToSeconds
import source.MediaSourceProvider

class PlaybackListener(
    private val player: ExoPlayer,
    private val mediaSourceProvider: MediaSourceProvider,
    private val streamProvider: PlayerEventChannels,
    private val trackUpdateListener: TrackUpdateListener,
    private val playbackInfoHolder: MetricsReporter,
    private val drmSessionExceptionHandler: DrmFallbackHandler,
    private val onLicenseLoaded: (Long) -> Unit
) : Player.Listener, KoinComponent {

    private val stateDescriber = StateDescriber()
    private var hasBeenReady: Boolean = false
    /**
     * Only ever incremented, so the retry limit applies for the life of this listener; after three
     * retries, codec failures are reported instead.
     */
    private var codecErrorCount = 0
    /**
     * Cached because onPlaybackStateChanged does not receive the flag, yet handlePlayerState needs
     * both values.
     */
    private var playWhenReady = false

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        super.onPlayWhenReadyChanged(playWhenReady, reason)
        this.playWhenReady = playWhenReady
        handlePlayerState(player.playbackState, playWhenReady)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        handlePlayerState(playbackState, playWhenReady)
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        // Timeouts end here, with no report and no retry.
        if (error.errorCode == PlaybackException.ERROR_CODE_TIMEOUT) {
            return
        } else if (error.processSourceError()) {
            return
        } else if (error.cause !is BehindLiveWindowException && error.errorCode != PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            // When the DRM handler accepts the error, a fresh source is built from the current
            // playback info rather than reusing the provider's source.
            if (drmSessionExceptionHandler.handleExoPlaybackException(error)) {
                retryMediaSource(error)
                return
            } else if (error.cause is MediaCodec.CodecException && codecErrorCount < 3) {
                // Retry a limited number of codec failures, resuming slightly ahead
                mediaSourceProvider.mediaSource()?.let {
                    // Resumes two seconds past the failing point, e.g. 10000 ms becomes 12000 ms;
                    // setMediaSource with resetPosition false keeps that position.
                    player.seekTo(player.currentPosition + 2000)
                    player.setMediaSource(it, false)
                    player.prepare()
                }
                // Counted even when the provider returns no source and nothing was reloaded.
                ++codecErrorCount
                return
            }
            // Crypto failures are reported with a dedicated code
            if (error.cause is MediaCodec.CryptoException) {
                streamProvider.errorSink()?.report(GenericPlayerError(4012, error.errorCodeName))
            } else {
                streamProvider.errorSink()?.report(GenericPlayerError(error.errorCode, error.errorCodeName))
            }
        } else {
            // Behind the live window: the source is reloaded with resetPosition true, so playback
            // restarts from the default position and no error is reported.
            mediaSourceProvider.mediaSource()?.let {
                player.setMediaSource(it, true)
                player.prepare()
            }
        }
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        super.onTimelineChanged(timeline, reason)
        // Duration is negative while unknown, so only positive values are sent, converted to
        // seconds.
        player.duration.takeIf { it > 0 }?.let {
            streamProvider.durationSink()?.success(millisToSeconds(it))
        }
    }

    fun PlaybackException.processSourceError(): Boolean {
        // InvalidResponseCodeException extends HttpDataSourceException, so it must be matched
        // first; otherwise every bad response code would map to CHUNK_TIMEOUT.
        val mappedErrorType = when (cause) {
            is HttpDataSource.InvalidResponseCodeException -> {
                with(cause as HttpDataSource.InvalidResponseCodeException) {
                    mapHttpResponseError(errorCode, this)
                }
            }
            is HttpDataSource.HttpDataSourceException -> {
                AdPlaybackErrorSink.AdPlaybackError.Reason.CHUNK_TIMEOUT
            }
            is ParserException -> {
                AdPlaybackErrorSink.AdPlaybackError.Reason.PLAYBACK_ERROR
            }
            else -> null
        }

        // The ad error report is queued through postAction, while the return value is decided
        // immediately.
        return mappedErrorType?.let {
            streamProvider.postAction {
                val adError = AdPlaybackErrorSink.AdPlaybackError(it, playbackInfoHolder.playbackInfo())
                streamProvider.adErrorSink()?.report(adError)
            }

            it != AdPlaybackErrorSink.AdPlaybackError.Reason.CHUNK_TIMEOUT
        } ?: false
    }

    fun mapHttpResponseError(errorCode: Int, responseException: HttpDataSource.InvalidResponseCodeException): AdPlaybackErrorSink.AdPlaybackError.Reason? {
        // For example, a 503 posts an HttpStreamingError and returns null, leaving the error to
        // the rest of onPlayerError; a 404 maps to CHUNK_FAILED.
        return if (responseException.responseCode >= 500) {
            streamProvider.postAction(recipe = {
                streamProvider.errorSink()?.report(HttpStreamingError(responseException.responseCode, errorCode, responseException.localizedMessage ?: ""))
            })
            null
        } else AdPlaybackErrorSink.AdPlaybackError.Reason.CHUNK_FAILED
    }

    override fun onTracksChanged(tracksInfo: Tracks) {
        super.onTracksChanged(tracksInfo)
        trackUpdateListener.onTracksChanged()
    }

    fun handlePlayerState(playbackState: Int, playWhenReady: Boolean) {

        val isReadyState = playbackState == Player.STATE_READY
        val isTracksKnown = trackUpdateListener.isTracksKnown()
        if (isReadyState) {
            // Sent on every call made while the player is ready, not only on the first one.
            streamProvider.readySink()?.success(false)
        }
        // Once tracks are known, each ready call pushes track info again.
        if (isReadyState && isTracksKnown) {
            trackUpdateListener.onTracksChanged()
        }
        // State text is sent until both tracks are known and the player has been ready. Because
        // hasBeenReady is updated after this, the first READY still sends its state.
        if (!isTracksKnown || !hasBeenReady) {
            stateDescriber.describe(playbackState, playWhenReady)
                .takeIf { it.isNotEmpty() }?.let { status ->
                    streamProvider.stateSink()?.success(status)
                }
        }
        // Turns true at the first READY and stays true through states like BUFFERING; only IDLE
        // resets it to false.
        hasBeenReady = (hasBeenReady || isReadyState) && playbackState != Player.STATE_IDLE
    }

    /**
     * Builds a new source from the current playback info, stream id and license callback, and
     * keeps the current position.
     */
    fun retryMediaSource(error: PlaybackException) {
        player.setMediaSource(
            mediaSourceProvider.createMediaSource(
                playbackInfoHolder.playbackInfo(),
                playbackInfoHolder.streamId(),
                onLicenseLoaded = onLicenseLoaded
            ), false
        )
        player.prepare()
    }
}
