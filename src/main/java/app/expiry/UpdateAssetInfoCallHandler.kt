/*
 * Applies an updateAssetInfo call to a downloaded asset on a background dispatcher. The raw
 * arguments are parsed into settings, and if parsing throws, the call is dropped silently. With an
 * authenticated SDK, the asset found by the settings' URL gets the new metadata written into its
 * title as JSON. Its expiry values are replaced only while it is queued, downloading, waiting or
 * timed out. The asset manager then saves it.
 */
package app.expiry

import com.briridor.virtuososdk.client.IAsset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.offline.AssetMetadata
import app.offline2.AssetStateMapper
import app.offline2.VirtuosoHolder
import app.offline.callhandlers.CallHandlerArguments

/**
 * Handles the updateAssetInfo method call.
 */
class UpdateAssetInfoCallHandler(
    val virtuosoProvider: VirtuosoHolder,
    val coroutineScope: CoroutineScope,
    val processingDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {

    fun onUpdateAssetInfoCalled(arguments: Any?) {
        coroutineScope.launch(processingDispatcher) {
            // A malformed argument makes the settings constructor throw, and runCatching turns
            // that into null, so nothing further runs.
            runCatching {
                AssetDownloadSettings(arguments)
            }.getOrNull()?.let { settings ->
                updateAssetInfo(settings)
            }
        }
    }

    private fun updateAssetInfo(settings: AssetDownloadSettings) {
        // The block returns the asset manager's update result, or null when no asset matches.
        virtuosoProvider.runIfAuthenticated { virtuosoSDK ->
            val asset = virtuosoSDK.getAssetManager().getAssetsByUrl(
                settings.url
            )?.firstOrNull() as IAsset?

            if (asset != null) {
                val downloadInfo = AssetMetadata(asset)
                downloadInfo.setHgoMetadata(settings.metadata)
                // The title field carries the serialized metadata, so the whole JSON string
                // replaces the previous title.
                asset.setTitle(downloadInfo.toJsonString())

                val isAssetCurrentlyWaiting = AssetStateMapper().mapState(asset).let { state ->
                    state == AssetState.IN_QUEUE || state == AssetState.DOWNLOADING || state == AssetState.WAITING || state == AssetState.ERROR_TIMEOUT
                }

                // Assets in any other state keep their existing expiry values and only get the
                // metadata change.
                if (isAssetCurrentlyWaiting) {
                    AssetExpirationUpdater(asset).updateExpiration(
                        settings.expireAfterDownload,
                        settings.expireAfterPlay,
                        settings.endWindowInSeconds
                    )
                }
                // Saving happens whether or not the expiry changed, so a metadata update on a
                // found asset always reaches the asset manager.
                return@runIfAuthenticated virtuosoSDK.getAssetManager().update(asset)
            }
            null
        }
    }

    /**
     * Each value is read by key while the object is constructed, so a failing lookup surfaces as
     * the exception caught in onUpdateAssetInfoCalled.
     */
    inner class AssetDownloadSettings(argument: Any?) : CallHandlerArguments(argument) {
        val metadata: String = stringArgument("metadata")
        val expireAfterDownload: Long = longArgument("expireAfterDownload")
        val expireAfterPlay: Long = longArgument("expireAfterPlay")
        val endWindowInSeconds: Long = longArgument("endWindowInSeconds")
    }
}
