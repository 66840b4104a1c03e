package sdkbuild;

/**
 * Build constants of the download SDK module (its generated BuildConfig). The SDK's version id is not
 * given anywhere in this tree, so SDKVERSION_ID holds a NEUTRAL PLACEHOLDER (empty): Common appends it to
 * the SDK-internal service action, and SdkVersionInfo's reader (DiagnosticStreamHandler) treats an empty
 * version as absent and falls back to the SDK's version string resource. Replace with the real id when known.
 */
public final class BuildConfig {

    /** Version id of the SDK build. Neutral placeholder: the real value is unknown. */
    public static final String SDKVERSION_ID = "";

    private BuildConfig() {
    }
}
