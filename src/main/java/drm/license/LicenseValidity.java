/*
 * Decides whether a stored license is usable at a given UTC second.
 */
package drm.license;

public final class LicenseValidity {
    public static final boolean isLicenseValidAt(PersistentLicense license, int currentUtcSec) {
        // False for null license or data, oversized expiry, or expiry not after the time.
        return (license != null ? license.getLicenseData() : null) != null
                && license.getExpiryTime() < Long.MAX_VALUE / 1000
                && license.getExpiryTime() > currentUtcSec;
    }
}
