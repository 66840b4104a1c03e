/*
 * Abstract collection of Representation tracks addressed by index, requiring toString.
 */
package media.track;

public abstract class TrackGroup {
    public abstract int getTrackCount();

    public abstract Representation getTrack(int trackIndex);

    @Override
    public abstract String toString();
}
