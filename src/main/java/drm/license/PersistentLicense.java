/*
 * Holds a stored license's raw bytes, its expiry time and an id; LicenseValidity reads the bytes
 * and the expiry to judge whether the license is still usable.
 */
package drm.license;

public final class PersistentLicense {
    public final byte[] licenseData;
    public final long expiryTime;
    public final String persistentLicenseId;

    public PersistentLicense(byte[] licenseData, long expiryTime, String persistentLicenseId) {
        this.licenseData = licenseData;
        this.expiryTime = expiryTime;
        this.persistentLicenseId = persistentLicenseId;
    }

    public final long getExpiryTime() {
        return expiryTime;
    }

    public final byte[] getLicenseData() {
        return licenseData;
    }
}
