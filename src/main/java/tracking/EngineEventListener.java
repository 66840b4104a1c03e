package tracking;

/**
 * Callback a TrackedView carries for the component that asked for the view to be tracked.
 */
public interface EngineEventListener {
}
