package app.cast;

/**
 * How bad a cast error is: a FATAL error ends the session or the media, a WARNING only reports a
 * failed request.
 */
public enum ErrorType {
    FATAL,
    WARNING
}
