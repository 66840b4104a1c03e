package app.cast;

/**
 * Where a cast error came from: the session callbacks, the media state of the receiver, or the
 * result callback of a load request.
 */
public enum ErrorCategory {
    SESSION,
    MEDIA_STATE,
    START_CALL_BACK
}
