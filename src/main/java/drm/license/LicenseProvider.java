/*
 * Fetches a PersistentLicense for a LicenseRecord via a Kotlin continuation, plus release.
 */
package drm.license;

import kotlin.coroutines.Continuation;

public interface LicenseProvider {
    Object fetchLicense(LicenseRecord licenseRecord, Continuation<? super PersistentLicense> continuation);

    void release();
}
