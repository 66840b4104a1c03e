package app.player.debug

import channels.PlayerEventChannels
import horizon.manifest.SelectedTrackHolder
import horizon.manifest.TrackListStore

/**
 * Keeps the Dart side's track lists current. The lists come from the manifest (TrackListStore)
 * when it produced any, otherwise from what the player exposes (TrackInfoProvider). On a track
 * change, or after Dart selected a track, the selections held in [selectedTrackHolder] are
 * applied to the player and both lists are sent on "/audioTracks" and "/textTracks".
 */
class TrackUpdateListener(
    private val trackInfoProvider: TrackInfoProvider,
    private val trackListStore: TrackListStore,
    private val streamProvider: PlayerEventChannels,
    private val selectedTrackHolder: SelectedTrackHolder,
) {
    /** The player reported new tracks: re-read them and publish. */
    fun onTracksChanged() {
        trackInfoProvider.refreshTracks()
        publish()
    }

    fun isTracksKnown(): Boolean =
        trackListStore.hasTracks() ||
            trackInfoProvider.getAudioTracks().isNotEmpty() ||
            trackInfoProvider.getTextTracks().isNotEmpty()

    /**
     * Applies the held selections and publishes the lists; with [refresh], the player's tracks
     * are re-read first (a live stream re-buffers after an audio change).
     */
    fun notifyTracksChanged(refresh: Boolean = false) {
        selectedTrackHolder.notifySelectedTracks()
        if (refresh) trackInfoProvider.refreshTracks()
        publish()
    }

    private fun publish() {
        val fromManifest = trackListStore.hasTracks()
        val audio = if (fromManifest) trackListStore.getAudioTracks() else trackInfoProvider.getAudioTracks()
        val text = if (fromManifest) trackListStore.getTextTracks() else trackInfoProvider.getTextTracks()
        streamProvider.post {
            streamProvider.audioTracksSink?.success(audio)
            streamProvider.textTracksSink?.success(text)
        }
    }
}
