package license

import android.content.Context
import android.media.MediaDrm
import android.os.Build
import com.briridor.virtuososdk.client.drm.LicenseManager
import io.flutter.plugin.common.MethodChannel
import java.util.UUID

/**
 * Offline licences of downloaded assets: acquiring and renewing them through the licence server,
 * checking them, reading their remaining time and removing them. A licence is kept as the
 * MediaDrm key-set id in the download SDK's licence store, per asset id (the store that
 * CastEventBus hands out for playback). channel is the horizon_offline method channel of the
 * calling handler.
 */
class LicenseManager2(
    private val context: Context,
    private val channel: MethodChannel,
    private val server: OfflineLicenseServer = OfflineLicenseServer()
) {

    /**
     * Acquires the offline licence of the asset from licenseUrl. The result says whether a valid
     * licence is now stored; additionalParam carries the refusal reason otherwise.
     */
    fun buildLicense(assetId: String, licenseUrl: String, drmToken: String, deviceId: String): DownloadLicenseResult =
        acquire(assetId, licenseUrl, drmToken, deviceId)

    /** Renews the offline licence of the asset, as buildLicense does for a new one. */
    fun renewLicense(assetId: String, manifestUrl: String, token: String, drmContentId: String): DownloadLicenseResult =
        acquire(assetId, manifestUrl, token, drmContentId)

    private fun acquire(assetId: String, url: String, token: String, deviceId: String): DownloadLicenseResult {
        return runCatching {
            withDrm { drm ->
                val session = drm.openSession()
                try {
                    val request = drm.getKeyRequest(session, ByteArray(0), "video/mp4", MediaDrm.KEY_TYPE_OFFLINE, null)
                    val response = server.requestLicense(url, token, deviceId, request.data)
                    val keySetId = drm.provideKeyResponse(session, response)
                    if (keySetId == null || keySetId.isEmpty()) {
                        DownloadLicenseResult(false, "no licence in the response")
                    } else {
                        storeFor(assetId).saveLicense(context, assetId, keySetId)
                        DownloadLicenseResult(true)
                    }
                } finally {
                    drm.closeSession(session)
                }
            }
        }.getOrElse { DownloadLicenseResult(false, it.message) }
    }

    /** True only when a licence is stored for the asset and it has time left. */
    fun isLicenseValid(assetId: String): Boolean = (remainingSecondsOf(assetId) ?: 0L) > 0L

    /** Remaining licence time in seconds for each asset id; 0 when none is stored or readable. */
    fun remainingSeconds(assetIds: List<String>): Map<String, Long> =
        assetIds.associateWith { remainingSecondsOf(it) ?: 0L }

    /** Removes every stored offline licence on the device (the store keeps no list of all keys to release one by one). */
    fun removeLicenses() {
        LicenseManager().removeAllLicenses(context)
    }

    private fun storeFor(assetId: String): LicenseManager = LicenseManager().also { it.setAssetId(assetId) }

    private fun remainingSecondsOf(assetId: String): Long? {
        val keySetId = storeFor(assetId).getKeys(context).firstOrNull { it != null && it.isNotEmpty() } ?: return null
        return runCatching {
            withDrm { drm ->
                val session = drm.openSession()
                try {
                    drm.restoreKeys(session, keySetId)
                    drm.queryKeyStatus(session)[KEY_LICENSE_DURATION_REMAINING]?.toLongOrNull()
                } finally {
                    drm.closeSession(session)
                }
            }
        }.getOrNull()
    }

    private inline fun <T> withDrm(block: (MediaDrm) -> T): T {
        val drm = MediaDrm(WIDEVINE_UUID)
        try {
            return block(drm)
        } finally {
            if (Build.VERSION.SDK_INT >= 28) drm.close() else @Suppress("DEPRECATION") drm.release()
        }
    }

    private companion object {
        val WIDEVINE_UUID: UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
        const val KEY_LICENSE_DURATION_REMAINING = "LicenseDurationRemaining"
    }
}
