// Stand-in for the Open Measurement (OM) SDK class named here by its short name (not the vendor's
// code; written for this project). The OM SDK is not served; this records what it is told.
// Stands for media.MediaEvents: g(session) = createMediaEvents; the playback calls keep their names.
package wi;

public final class b_2 {
    public final vi.b_2 session;

    private b_2(vi.b_2 session) { this.session = session; }

    public static b_2 g(vi.b_2 session) { return new b_2(session); }

    public void start(float duration, float volume) { session.record("media:start:" + duration + ":" + volume); }
    public void firstQuartile() { session.record("media:firstQuartile"); }
    public void midpoint() { session.record("media:midpoint"); }
    public void thirdQuartile() { session.record("media:thirdQuartile"); }
    public void complete() { session.record("media:complete"); }
    public void pause() { session.record("media:pause"); }
    public void resume() { session.record("media:resume"); }
    public void bufferStart() { session.record("media:bufferStart"); }
    public void bufferFinish() { session.record("media:bufferFinish"); }
    public void skipped() { session.record("media:skipped"); }
    public void volumeChange(float volume) { session.record("media:volumeChange:" + volume); }
    public void adUserInteraction() { session.record("media:adUserInteraction:click"); }
}
