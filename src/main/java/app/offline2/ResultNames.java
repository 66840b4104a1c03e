package app.offline2;

/**
 * Turns SDK integer codes into constant names for messages. Every method returns "UNKNOWN" for any
 * value outside its cases, so none returns null.
 */
public final class ResultNames {
    /**
     * Covers 0..6. For example, 5 gives "INVALID_LICENSE" and 7 gives "UNKNOWN".
     */
    public static final String resultName(int result) {
        String str;
        switch (result) {
            case 0:
                str = "SUCCESS";
                return str;
            case 1:
                str = "FAILURE";
                return str;
            case 2:
                str = "DEVICE_NOT_REGISTERED";
                return str;
            case 3:
                str = "DOWNLOAD_LIMIT_REACHED";
                return str;
            case 4:
                str = "INVALID_CREDENTIALS";
                return str;
            case 5:
                str = "INVALID_LICENSE";
                return str;
            case 6:
                str = "MAXIMUM_ENABLEMENT_REACHED";
                return str;
            default:
                str = "UNKNOWN";
                return str;
        }
    }

    /**
     * Covers 0..8. For example, 2 gives "REGISTER" and 9 gives "UNKNOWN".
     */
    public static final String requestTypeName(int requestType) {
        String str;
        switch (requestType) {
            case 0:
                str = "REMOTE_WIPE";
                return str;
            case 1:
                str = "SYNC";
                return str;
            case 2:
                str = "REGISTER";
                return str;
            case 3:
                str = "VALIDATE";
                return str;
            case 4:
                str = "UNREGISTER";
                return str;
            case 5:
                str = "NAME_CHANGE";
                return str;
            case 6:
                str = "DOWNLOAD_ENABLEMENT_CHANGE";
                return str;
            case 7:
                str = "DEVICE_UNREGISTERED";
                return str;
            case 8:
                str = "EXTERNAL_ID_CHANGE";
                return str;
            default:
                str = "UNKNOWN";
                return str;
        }
    }

    /**
     * Covers 0..6. For example, 1 gives "IDLE" and -1 gives "UNKNOWN".
     */
    public static final String engineStatusName(int status) {
        String str;
        switch (status) {
            case 0:
                str = "DOWNLOADING";
                return str;
            case 1:
                str = "IDLE";
                return str;
            case 2:
                str = "PAUSED";
                return str;
            case 3:
                str = "DISABLED";
                return str;
            case 4:
                str = "BLOCKED";
                return str;
            case 5:
                str = "ERROR";
                return str;
            case 6:
                str = "AUTH_FAILURE";
                return str;
            default:
                str = "UNKNOWN";
                return str;
        }
    }
}
