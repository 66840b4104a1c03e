package cast;

/**
 * The state of the cast session, as the session manager callbacks report it.
 */
public enum CastSessionState {
    UNKNOWN,
    STARTING,
    STARTED,
    RESUMING,
    RESUMED,
    ENDING,
    ENDED
}
