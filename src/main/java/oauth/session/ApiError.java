package oauth.session;

/**
 * Why a client registration or session request failed: either a local error code, or the HTTP
 * status and body of the server's answer.
 */
public class ApiError {

    /** The local error code; 0 when the error carries an HTTP status instead. */
    public final short code;

    /** The HTTP status of the failed answer; 0 for a local error. */
    public final int httpStatus;

    /** The body of the failed answer, or null. */
    public final String response;

    public ApiError(short code) {
        this.code = code;
        this.httpStatus = 0;
        this.response = null;
    }

    public ApiError(int httpStatus, String response) {
        this.code = 0;
        this.httpStatus = httpStatus;
        this.response = response;
    }

    @Override
    public String toString() {
        return httpStatus != 0 ? "ApiError(http " + httpStatus + ": " + response + ")" : "ApiError(" + code + ")";
    }
}
