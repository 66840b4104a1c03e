package drm.license

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.dash.DashUtil
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.MediaDrmCallback
import androidx.media3.exoplayer.drm.OfflineLicenseHelper
import androidx.media3.exoplayer.drm.UnsupportedDrmException
import app.drm.DrmUtilsKt.getLicenseDurationRemaining
import app.drm2.DrmInfoHolder
import app.player.debug.LogKt.log

/**
 * Loader that manages Widevine persistent (offline) licenses using Media3's [OfflineLicenseHelper].
 *
 * **Responsibilities:**
 * 1. Fetch and store Widevine licenses via [persistentLicenseStorage]
 * 2. Load previously stored (non-expired) licenses
 * 3. Release the underlying helper
 * 4. Manual license download
 *
 * Subclasses provide the strategy for identifying a persistent license id (e.g. content id, manifest),
 * but reuse the common load/save logic implemented below.
 */
abstract class BaseLicenseLoader(
    val context: Context,
    val callback: MediaDrmCallback,
    val drmInfoHolder: DrmInfoHolder,
    val persistentLicenseStorage: PersistentLicenseStorage,
    val userAgent: String
) : LicenseProvider {

    /**
     * Lazy DRM session & license helper creation is deferred until first needed.
     * We attempt to build a Widevine session and wrap it in [OfflineLicenseHelper].
     * If the device lacks Widevine support an [UnsupportedDrmException] is thrown;
     * in that case we expose null so calling code can handle its absence.
     */
    private val helper by lazy {
        // Kotlin's lazy caches the result, null included, so an unsupported device is detected
        // once and every later read of helper returns null without retrying.
        try {
            val drmManager = DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
                .build(callback)
            val exoOfflineLicenseHelper = OfflineLicenseHelper(
                drmManager,
                DrmSessionEventListener.EventDispatcher()
            )
            exoOfflineLicenseHelper
        } catch (ex: UnsupportedDrmException) {
            null
        }
    }

    override suspend fun fetchLicense(licenseModel : LicenseRecord) : PersistentLicense {
        StringBuilder().append("loadLicense called for model: ").append(licenseModel)

        // A downgraded L1 device gets an empty license (null key set, zero duration, empty id)
        // without touching storage or the network.
        if(drmInfoHolder.isL1Downgraded()) {
            return PersistentLicense(null, 0, "")
        }

        var persistentLicense = getSavedOrLoadInternal(licenseModel)

        return persistentLicense
    }

    abstract suspend fun getSavedOrLoadInternal(licenseModel: LicenseRecord): PersistentLicense

    /**
     * Attempt to retrieve a saved persistent license for [persistentLicenseId]. The license is
     * considered reusable only if a stored blob exists and its remaining validity duration exceeds
     * [countryConfig]. Otherwise the stored entry is removed to force a new fetch on the next
     * acquisition attempt.
     *
     * Returns a [PersistentLicense] wrapper if a valid (fresh enough) key id blob is present or
     * `null` if none / expired.
     */
    suspend fun getSavedLicenseInfo(
        persistentLicenseId: String,
        countryConfig: Long
    ): PersistentLicense? {
        val keySetId = persistentLicenseStorage.get(persistentLicenseId)
        // keySetId may be null when nothing is stored for this id; the reuse check below still
        // requires it to be non-null.
        val licenseDurationMSec = getLicenseDurationRemaining(helper, keySetId)

        log(
            "LicensePersistence",
            """
                    getSavedLicenseInfo: for: $persistentLicenseId 
                    licenseDurationRemaining = $licenseDurationMSec, 
                    countryConfig: ${countryConfig}
                    """.trimIndent()
        )
        val result: PersistentLicense? = when {
            // Strictly greater: with countryConfig 100, a remaining duration of 100 is treated as
            // stale and 101 is reused.
            keySetId != null && licenseDurationMSec > countryConfig -> {
                PersistentLicense(keySetId, licenseDurationMSec, persistentLicenseId)
            }

            else -> {
                // Any non-reusable entry is dropped, so the next acquisition downloads and saves a
                // new key set under the same id.
                persistentLicenseStorage.remove(persistentLicenseId)
                null
            }
        }
        return result
    }

    /**
     * Fetch parts of Widevine media related mainfest data to gain access to widevine configuration
     *
     * DRM key ids etc.
     *
     * @return [Format] with parsed manifest data. Null if there is an exception
     */
    fun loadDrmInitDataFormat(manifestUrl: Uri): Format? {
        StringBuilder().append("loadDrmInitDataFormat() called with: manifestUrl = ")
            .append(manifestUrl)
        // Any failure from the network, parsing or a missing period is reported as null, which
        // callers turn into an empty license.
        return try {
            val dataSourceFactory = DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)

            val dataSource =
                DefaultDataSource.Factory(context, dataSourceFactory)
                    .createDataSource()

            val manifest: DashManifest
            manifest = DashUtil.loadManifest(dataSource, manifestUrl)

            // Only the first period is read, so DRM init data must be declared there.
            val drmInitData = DashUtil.loadFormatWithDrmInitData(dataSource, manifest.getPeriod(0))
            drmInitData
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Acquire a new persistent license (key set id) from the delegate license helper.
     *
     * Workflow:
     * 1. Ensure provider available (Widevine device present)
     * 2. Perform acquisition with supplied DRM initialization data [drmInitData]
     * 3. Persist the resulting key set id blob and wrap it in [PersistentLicense]
     *
     * Any failure returns an empty `PersistentLicense`.
     */
    suspend fun loadLicense(
        persistentLicenseId: String,
        drmInitData: Format
    ): PersistentLicense {
        StringBuilder().append("loadLicense persistentLicenseId: ").append(persistentLicenseId)

        val licenseDataBytes: ByteArray
        try {
            val exoOfflineLicenseHelper = helper

            val licenseData = exoOfflineLicenseHelper?.downloadLicense(drmInitData)

            // Both a missing helper and a null response are raised here, so the single catch below
            // yields the same empty result for either.
            if (exoOfflineLicenseHelper == null || licenseData == null) {
                throw IllegalStateException(
                    "Empty response or empty exoOfflineLicenseHelper: ${
                        if (helper != null) {
                            false
                        } else {
                            true
                        }
                    }"
                )
            }

            licenseDataBytes = licenseData
        } catch (ex: Exception) {
            // This is the same empty shape used by every failure path: a null key set, 0 duration
            // and an empty id.
            return PersistentLicense(null, 0L, "")
        }

        StringBuilder().append("loadLicense licenseKeySetId: ")
            .append(String(licenseDataBytes))
            .append(" saving to storage")
        // The key set is saved before its duration is read, so it stays stored even if the
        // duration lookup reports a short remaining time.
        persistentLicenseStorage.save(persistentLicenseId, licenseDataBytes)

        val licenseDurationMSec = getLicenseDurationRemaining(helper, licenseDataBytes)

        return PersistentLicense(licenseDataBytes, licenseDurationMSec, persistentLicenseId)
    }

    /**
     * Get Exoplayer class that provides loading of the Widevine offline license.
     */
    fun getExoLicenseHelper(): OfflineLicenseHelper? {
        return helper
    }

    /**
     * Release the underlying license helper, ignoring any failure.
     */
    override fun release() {
        // Reading helper here builds it if it was never used, and any release failure is
        // discarded.
        runCatching {
            helper?.release()
        }
    }

}
