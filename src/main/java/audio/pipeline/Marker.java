package audio.pipeline;

/**
 * A named point within a block of audio, at an offset in milliseconds.
 */
public final class Marker {
    public final String name;
    public final long offset;

    public Marker(String name, long offset) {
        this.name = name;
        this.offset = offset;
    }
}
