package drm.license

import android.content.Context
import android.util.Base64
import androidx.media3.common.Format
import androidx.media3.exoplayer.drm.MediaDrmCallback
import app.drm.DrmUtilsKt.findWidevineGroup
import app.drm2.DrmInfoHolder

/**
 * Manifest-driven variant of [BaseLicenseLoader].
 *
 * Flow:
 * 1. Load DRM initialization data from the manifest
 * 2. Extract Widevine scheme data (Base64 encoded key identifier)
 * 3. Reuse cached key-set id via base loading utilities when available
 * 4. If missing / expired, acquire and persist a new Widevine (offline/persistent) license
 */
class ManifestLicenseLoader(
    context: Context,
    callback: MediaDrmCallback,
    drmInfoHolder: DrmInfoHolder,
    persistentLicenseStorage: PersistentLicenseStorage,
    userAgent: String
) : BaseLicenseLoader(context, callback, drmInfoHolder, persistentLicenseStorage, userAgent) {

    /**
     * Retrieve or create a persistent license using manifest-derived DRM init data and Widevine key id.
     *
     * Steps:
     * 1. Load DRM init data via [loadDrmInitDataFormat] from the manifest url of [licenseModel]
     * 2. Extract Widevine [androidx.media3.common.DrmInitData.SchemeData] from init data
     * 3. Base64-encode its `data` (raw key id blob) as a stable key for storage lookups
     * 4. Delegate to [getSavedOrLoadLicenseInfo] which reuses cached license or acquires a new one
     *
     * @return persistent license descriptor (never null)
     */
    override suspend fun getSavedOrLoadInternal(licenseModel: LicenseRecord): PersistentLicense {
        StringBuilder()
            .append("ManifestPersistentLicenseLoader getSavedOrLoadInternal() called with: licenseModel = ")
            .append(licenseModel)

        // The manifest is always loaded first, even when a license is cached, because the storage
        // key is derived from it.
        val drmInitData = loadDrmInitDataFormat(licenseModel.getManifestUrl())
            ?: return PersistentLicense(null, 0L, "")

        // Without DRM init data in the format there is nothing to key or license, so an empty
        // license is returned.
        if (drmInitData.drmInitData == null)
            return PersistentLicense(null, 0L, "")

        // Only Widevine scheme data is used; a manifest without it yields an empty license.
        val schemeData = findWidevineGroup(drmInitData.drmInitData!!)
            ?: return PersistentLicense(null, 0L, "")

        if (schemeData.data == null) return PersistentLicense(null, 0L, "")
        // NO_WRAP keeps the key on one line with no newline, so identical scheme data always maps
        // to the same storage key. For example, 3 bytes encode to 4 characters.
        val persistentLicenseId = Base64.encodeToString(schemeData.data, Base64.NO_WRAP)

        StringBuilder()
            .append("getLicenseInfo. encoded key for widevine: ").append(persistentLicenseId)

        // The elvis keeps the override's non-null contract.
        return getSavedOrLoadLicenseInfo(
            persistentLicenseId,
            drmInitData,
            licenseModel.getRenewBeforeExpirationSec()
        ) ?: PersistentLicense(null, 0L, "")
    }

    /**
     * Reuse saved persistent license if fresh else acquire a new one using supplied DRM init data.
     *
     * @param persistentLicenseId base64 widevine key id blob used as storage key
     */
    suspend fun getSavedOrLoadLicenseInfo(
        persistentLicenseId: String,
        drmInitData: Format,
        countryConfig: Long
    ): PersistentLicense? {
        val saved = getSavedLicenseInfo(persistentLicenseId, countryConfig)
        // On a miss the stale entry has already been removed, and loadLicense saves the new key
        // set under this same Base64 key.
        return if (saved == null) {
            loadLicense(persistentLicenseId, drmInitData)
        } else {
            saved
        }
    }
}
