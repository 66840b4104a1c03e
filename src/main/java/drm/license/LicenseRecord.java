/*
 * Immutable value pairing a DRM content id, a manifest URI and a renew-before-expiration period,
 * passed to LicenseProvider.fetchLicense to say which license to get. Equality and hashing cover
 * all three fields, so two records match only when every field does.
 */
package drm.license;

import android.net.Uri;

import java.util.Objects;

public final class LicenseRecord {
    public final String drmContentId;
    public final Uri manifestUrl;
    public final long renewBeforeExpirationSec;

    public LicenseRecord(String drmContentId, Uri manifestUrl, long renewBeforeExpirationSec) {
        this.drmContentId = drmContentId;
        this.manifestUrl = manifestUrl;
        this.renewBeforeExpirationSec = renewBeforeExpirationSec;
    }

    public final String getDrmContentId() {
        return drmContentId;
    }

    public final Uri getManifestUrl() {
        return manifestUrl;
    }

    public final long getRenewBeforeExpirationSec() {
        return renewBeforeExpirationSec;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Also rejects null, because instanceof is false for a null reference.
        if (!(o instanceof LicenseRecord)) {
            return false;
        }
        LicenseRecord other = (LicenseRecord) o;
        // Objects.equals treats two null ids as equal, so this comparison does not throw.
        if (!Objects.equals(drmContentId, other.drmContentId)) {
            return false;
        }
        if (!Objects.equals(manifestUrl, other.manifestUrl)) {
            return false;
        }
        return renewBeforeExpirationSec == other.renewBeforeExpirationSec;
    }

    @Override
    public int hashCode() {
        // Combines the field hashes as a base-31 polynomial: with hashes a, b and c the result is
        // (a * 31 + b) * 31 + c, covering the same fields that equals compares.
        return (drmContentId.hashCode() * 31 + manifestUrl.hashCode()) * 31
                + Long.hashCode(renewBeforeExpirationSec);
    }

    @Override
    public String toString() {
        return "LicensePersistenceModel(drmContentId=" + drmContentId + ", manifestUrl=" + manifestUrl
                + ", renewLicenseBeforeExpirationInSec=" + renewBeforeExpirationSec + ")";
    }
}
