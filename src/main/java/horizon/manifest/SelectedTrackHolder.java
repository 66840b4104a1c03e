package horizon.manifest;

import accessibility.Track;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stores the current audio and text selections. The setters change them without firing the
 * callbacks.
 */
public final class SelectedTrackHolder {
    public final Function1<Track, Unit> onSelectAudioTrack;
    public final Function1<Track, Unit> onSelectTextTrack;
    public Track selectedAudioTrack;
    public Track selectedTextTrack;

    public SelectedTrackHolder(Function1<? super Track, Unit> onSelectAudioTrack, Function1<? super Track, Unit> onSelectTextTrack) {
        Intrinsics.checkNotNullParameter(onSelectAudioTrack, "onSelectAudioTrack");
        Intrinsics.checkNotNullParameter(onSelectTextTrack, "onSelectTextTrack");
        // The cast only narrows the wildcard; the callbacks receive Track values either way.
        this.onSelectAudioTrack = (Function1<Track, Unit>) onSelectAudioTrack;
        this.onSelectTextTrack = (Function1<Track, Unit>) onSelectTextTrack;
    }

    /**
     * Fires each callback only for a non-null selection, audio first. Call this after setting the
     * selections to announce them.
     */
    public final void notifySelectedTracks() {
        Track audioTrack = this.selectedAudioTrack;
        if (audioTrack != null) {
            this.onSelectAudioTrack.invoke(audioTrack);
        }
        Track textTrack = this.selectedTextTrack;
        if (textTrack != null) {
            this.onSelectTextTrack.invoke(textTrack);
        }
    }

    public final Track getSelectedAudioTrack() {
        return this.selectedAudioTrack;
    }

    public final Track getSelectedTextTrack() {
        return this.selectedTextTrack;
    }

    public final void setSelectedAudioTrack(Track track) {
        this.selectedAudioTrack = track;
    }

    public final void setSelectedTextTrack(Track track) {
        this.selectedTextTrack = track;
    }
}
