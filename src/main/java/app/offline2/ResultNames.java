/*
 * Turns the SDK's numeric backplane results, backplane request types and engine statuses into
 * names for diagnostic text. Each lookup is a plain switch with no state. Any unlisted code,
 * negatives included, returns UNKNOWN, so callers never get null.
 */
package app.offline2;

public final class ResultNames {
    /**
     * Result codes 0 to 6. For example, 5 gives INVALID_LICENSE, which RegisterObserver checks for
     * after a SYNC request.
     */
    public static final String resultName(int result) {
        switch (result) {
            case 0:
                return "SUCCESS";
            case 1:
                return "FAILURE";
            case 2:
                return "DEVICE_NOT_REGISTERED";
            case 3:
                return "DOWNLOAD_LIMIT_REACHED";
            case 4:
                return "INVALID_CREDENTIALS";
            case 5:
                return "INVALID_LICENSE";
            case 6:
                return "MAXIMUM_ENABLEMENT_REACHED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Request types 0 to 8. The register and unregister observers compare against 1, 2, 3 and 4,
     * named SYNC, REGISTER, VALIDATE and UNREGISTER here.
     */
    public static final String requestTypeName(int requestType) {
        switch (requestType) {
            case 0:
                return "REMOTE_WIPE";
            case 1:
                return "SYNC";
            case 2:
                return "REGISTER";
            case 3:
                return "VALIDATE";
            case 4:
                return "UNREGISTER";
            case 5:
                return "NAME_CHANGE";
            case 6:
                return "DOWNLOAD_ENABLEMENT_CHANGE";
            case 7:
                return "DEVICE_UNREGISTERED";
            case 8:
                return "EXTERNAL_ID_CHANGE";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Engine statuses 0 to 6, as shown by LoggingObserver.engineStatusChanged.
     */
    public static final String engineStatusName(int status) {
        switch (status) {
            case 0:
                return "DOWNLOADING";
            case 1:
                return "IDLE";
            case 2:
                return "PAUSED";
            case 3:
                return "DISABLED";
            case 4:
                return "BLOCKED";
            case 5:
                return "ERROR";
            case 6:
                return "AUTH_FAILURE";
            default:
                return "UNKNOWN";
        }
    }
}
