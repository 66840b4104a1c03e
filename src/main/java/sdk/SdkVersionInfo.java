package sdk;

/**
 * The version of the download SDK built into the app, as its build records it
 * (sdkbuild.BuildConfig.SDKVERSION_ID, the same id the SDK puts in its service action).
 */
public final class SdkVersionInfo {

    public static final String version = sdkbuild.BuildConfig.SDKVERSION_ID;

    private SdkVersionInfo() {
    }
}
