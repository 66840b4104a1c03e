/*
 * Lists six manifest kinds, and allTypes returns them in declaration order.
 */
package media.manifest;

public enum ManifestType2 {
    ManifestTypeMaster,
    ManifestTypeBitrate,
    ManifestTypeAudio,
    ManifestTypeCC,
    HlsManifestTypeIframe,
    ManifestTypeApplication;

    /**
     * Builds a fresh array on each call, so a change made by one caller reaches no other.
     */
    public static final ManifestType2[] allTypes() {
        return new ManifestType2[]{
            ManifestTypeMaster,
            ManifestTypeBitrate,
            ManifestTypeAudio,
            ManifestTypeCC,
            HlsManifestTypeIframe,
            ManifestTypeApplication
        };
    }
}
