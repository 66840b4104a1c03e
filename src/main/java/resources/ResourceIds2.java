package resources;

/**
 * Resource ids of the download SDK read by the offline plugin: the SDK's version string is the one
 * the SDK itself logs at start (SdkStrings.sdk_version).
 */
public final class ResourceIds2 {

    public static final int briridor_sdk_version = SdkStrings.sdk_version;

    private ResourceIds2() {
    }
}
