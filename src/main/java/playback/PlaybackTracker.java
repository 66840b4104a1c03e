package playback;

/**
 * Process-wide record of whether tracked playback runs, is paused, or is suspended because the
 * app left the foreground.
 */
public final class PlaybackTracker {

    public enum State { IDLE, RESUMED, PAUSED, SUSPENDED }

    private static final PlaybackTracker INSTANCE = new PlaybackTracker();

    private State state = State.IDLE;

    private PlaybackTracker() {
    }

    public static PlaybackTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void resume() {
        state = State.RESUMED;
    }

    public synchronized void pause() {
        state = State.PAUSED;
    }

    public synchronized void suspend() {
        state = State.SUSPENDED;
    }

    public synchronized State getState() {
        return state;
    }
}
