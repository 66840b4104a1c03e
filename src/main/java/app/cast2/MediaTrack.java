/*
 * Value holder for one track. Every field is final except selected: setSelected writes it, and
 * isSelected and isActive both read it. equals, hashCode and toString cover all eight fields,
 * selected included.
 */
package app.cast2;

import java.util.Objects;

/**
 * One audio or text track of the media on the cast receiver. selected is whether the track is
 * among the receiver's active tracks (reported to Dart as isActive); it is changed locally before
 * the new selection is sent with setActiveMediaTracks.
 */
public final class MediaTrack {

    /**
     * Nothing here rejects a null type; equals compares type by identity, so two null types match.
     */
    public enum TrackType { UNKNOWN, TEXT, AUDIO, VIDEO }

    public final long id;
    public final TrackType type;
    public final String language;
    public final String role;
    public final boolean isAudioDescription;
    public final boolean isHardOfHearing;
    public final boolean isAdBreakTrack;
    public boolean selected;

    public MediaTrack(long id, TrackType type, String language, String role, boolean isAudioDescription,
            boolean isHardOfHearing, boolean isAdBreakTrack, boolean selected) {
        this.id = id;
        this.type = type;
        this.language = language;
        this.role = role;
        this.isAudioDescription = isAudioDescription;
        this.isHardOfHearing = isHardOfHearing;
        this.isAdBreakTrack = isAdBreakTrack;
        this.selected = selected;
    }

    public final long getId() {
        return id;
    }

    public final TrackType getType() {
        return type;
    }

    public final String getLanguage() {
        return language;
    }

    public final String getRole() {
        return role;
    }

    public final boolean isAudioDescription() {
        return isAudioDescription;
    }

    public final boolean isHardOfHearing() {
        return isHardOfHearing;
    }

    public final boolean isAdBreakTrack() {
        return isAdBreakTrack;
    }

    public final boolean isSelected() {
        return selected;
    }

    /**
     * Because selected takes part in equals and hashCode, a track's hash code after this call can
     * differ from the one it had before.
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isActive() {
        return selected;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MediaTrack)) {
            return false;
        }
        MediaTrack that = (MediaTrack) other;
        // Compares id with ==, the enum type by identity, language and role with Objects.equals,
        // and the flags directly. For example, two tracks with id 3, type AUDIO and language "en"
        // differ when only one of them is selected.
        return id == that.id && type == that.type && Objects.equals(language, that.language)
                && Objects.equals(role, that.role) && isAudioDescription == that.isAudioDescription
                && isHardOfHearing == that.isHardOfHearing && isAdBreakTrack == that.isAdBreakTrack
                && selected == that.selected;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the long and the booleans and combines the eight fields that equals
        // reads, so equal tracks hash alike.
        return Objects.hash(id, type, language, role, isAudioDescription, isHardOfHearing, isAdBreakTrack, selected);
    }

    @Override
    public String toString() {
        // A null language or role prints as "null".
        return "MediaTrack(id=" + id + ", type=" + type + ", language=" + language + ", role=" + role
                + ", isAudioDescription=" + isAudioDescription + ", isHardOfHearing=" + isHardOfHearing
                + ", isAdBreakTrack=" + isAdBreakTrack + ", selected=" + selected + ')';
    }
}
