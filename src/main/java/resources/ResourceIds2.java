package resources;

/**
 * Resource ids of the download SDK read by the offline plugin: the SDK's version string is the one
 * the SDK itself logs at start (SdkStrings.sdk_version).
 */
public final class ResourceIds2 {

    public static final int briridor_sdk_version = SdkStrings.sdk_version;

    /** The SDK's version string and build date, as the download service logs them at start. */
    public static final int versionString = SdkStrings.sdk_version;
    public static final int buildDateString = SdkStrings.build_date;

    private ResourceIds2() {
    }
}
