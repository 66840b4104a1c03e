package license

import android.content.Context
import com.briridor.virtuososdk.client.drm.LicenseManager
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Hands out the offline licence of a downloaded asset for local playback, and takes it back when
 * the playback stops. The licence is the key the download SDK stored for the asset (its licence
 * store, reached through the SDK's LicenseManager); while a playback of the asset is running the
 * bytes are kept here, and stopPlayback releases them.
 */
class CastEventBus(private val context: Context) {

    private val playbackLicenses = ConcurrentHashMap<String, ByteArray>()

    /** The stored licence of the asset, or null when the SDK holds none for it. */
    suspend fun getLicense(assetId: String): ByteArray? = withContext(Dispatchers.IO) {
        playbackLicenses[assetId] ?: readStoredLicense(assetId)?.also { playbackLicenses[assetId] = it }
    }

    /** Ends the playback of the asset: its licence is no longer held for it. */
    fun releaseLicense(assetId: String) {
        playbackLicenses.remove(assetId)
    }

    private fun readStoredLicense(assetId: String): ByteArray? {
        val manager = LicenseManager()
        manager.setAssetId(assetId)
        return manager.getKeys(context).firstOrNull { it != null && it.isNotEmpty() }
    }
}
