package app.metrics

import app.playerconfig.PlayerConfiguration

/**
 * Remembers what the main player was last asked to play: the manifest URL and the configuration
 * it was loaded with. HorizonPlaybackController records them on load and reads them back when it
 * rebuilds the source (restore, licence renewal); PlaybackListener reads them to retry a source
 * and to describe an ad playback error. Bound as a single in PlayerModule.
 */
interface MetricsReporter {
    fun start(url: String, configuration: PlayerConfiguration)

    fun lastUrl(): String

    fun lastConfiguration(): PlayerConfiguration

    /** The URL of the stream being played; the same value as [lastUrl]. */
    fun playbackInfo(): String = lastUrl()

    /** The configuration of the stream being played; the same value as [lastConfiguration]. */
    fun streamId(): PlayerConfiguration = lastConfiguration()
}
