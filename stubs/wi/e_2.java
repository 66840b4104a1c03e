// Stand-in for the Open Measurement (OM) SDK class named here by its short name (not the vendor's
// code; written for this project). The OM SDK is not served; this records what it is told.
// Stands for media.VastProperties: b(autoPlay, position) = createVastPropertiesForNonSkippableMedia.
package wi;

public final class e_2 {
    public final boolean autoPlay;
    public final d_2 position;

    private e_2(boolean autoPlay, d_2 position) { this.autoPlay = autoPlay; this.position = position; }

    public static e_2 b(boolean autoPlay, d_2 position) { return new e_2(autoPlay, position); }
}
