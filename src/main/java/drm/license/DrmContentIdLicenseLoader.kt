package drm.license

import android.content.Context
import androidx.media3.exoplayer.drm.MediaDrmCallback
import app.drm2.DrmInfoHolder

/**
 * Variant of [BaseLicenseLoader] that keys persistent licenses by the DRM content id.
 *
 * DRM init data is retrieved from the manifest inside [getSavedOrLoadInternal], using the shared
 * load/save logic inherited from [BaseLicenseLoader]:
 * 1. [getSavedLicenseInfo] to reuse cached key set if fresh enough
 * 2. [loadLicense] to acquire & persist a new license only when needed
 */
class DrmContentIdLicenseLoader(
    context: Context,
    callback: MediaDrmCallback,
    drmInfoHolder: DrmInfoHolder,
    persistentLicenseStorage: PersistentLicenseStorage,
    userAgent: String
) : BaseLicenseLoader(context, callback, drmInfoHolder, persistentLicenseStorage, userAgent) {

    /**
     * Retrieve or create a persistent license for content id based approach.
     *
     * Steps:
     * 1. Attempt to reuse cached key set id (fast path)
     * 2. If absent/expired, load fresh DRM init data via the manifest url
     * 3. Acquire & persist new license returning wrapper
     *
     * @param licenseModel model containing content id, manifest url & renew threshold.
     * @return [PersistentLicense] always non-null, empty on failure.
     */
    override suspend fun getSavedOrLoadInternal(licenseModel: LicenseRecord): PersistentLicense {
        StringBuilder()
            .append("DrmContentIdPersistentLicenseLoader getSavedOrLoadInternal() called with: licenseModel = ")
            .append(licenseModel)

        // The content id is the storage key, so a cached license can be found without any network
        // access.
        val persistentLicenseId = licenseModel.getDrmContentId()

        // This threshold decides reuse in getSavedLicenseInfo; a stored entry at or below it is
        // removed there before a new one is fetched.
        val renewBeforeSec = licenseModel.getRenewBeforeExpirationSec()

        // Reuse cached
        val saved = getSavedLicenseInfo(persistentLicenseId, renewBeforeSec)
        // The manifest is fetched only on a cache miss, which keeps reuse offline.
        if (saved != null) return saved

        // Load DRM init data from the manifest
        val loadedDrmInitData =
            loadDrmInitDataFormat(licenseModel.getManifestUrl())
                ?: return PersistentLicense(null, 0L, "")

        // Persist new
        return loadLicense(persistentLicenseId, loadedDrmInitData)
    }

}
