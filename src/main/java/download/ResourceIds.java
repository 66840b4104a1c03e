/*
 * Exposes two Android string resource ids, set at class load, for a download error title and an
 * error message.
 */
package download;

public final class ResourceIds {

    public static final int titleRes;

    public static final int messageRes;

    static {
        titleRes = R.string.download_not_supported_error_title;
        messageRes = R.string.identity_error;
    }
}
