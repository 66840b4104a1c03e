// Stand-in for the DRM licence server that issues and renews the offline (persistent) licences of
// downloaded assets (not the vendor's code; written for this project). The real server is not
// reachable from this machine, so every request is refused: no licence is ever issued here, and
// the licence checks of the download and playback paths stay in force.
package license;

public final class OfflineLicenseServer {

    /** Thrown for every request: the server refuses to issue a licence. */
    public static final class LicenseRefusedException extends Exception {
        public LicenseRefusedException(String message) {
            super(message);
        }
    }

    /**
     * Asks for a licence (challenge = the MediaDrm key request) at licenseUrl, authorised by
     * token for deviceId. Always refuses.
     */
    public byte[] requestLicense(String licenseUrl, String token, String deviceId, byte[] challenge)
            throws LicenseRefusedException {
        throw new LicenseRefusedException("licence request refused by " + licenseUrl);
    }
}
