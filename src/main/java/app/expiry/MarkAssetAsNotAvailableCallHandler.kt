/*
 * Handles a fire-and-forget Flutter call that retires an asset. On processingDispatcher it parses
 * the arguments and, if the session is authenticated, processes every stored asset with the given
 * id. For each one it strips the hgo metadata from the JSON title, saves the asset and marks it
 * expired. No result is sent back, and invalid arguments are ignored.
 */
package app.expiry

import com.briridor.virtuososdk.client.IAsset
import app.offline.AssetMetadata
import app.offline.callhandlers.CallHandlerArguments
import app.offline2.VirtuosoHolder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MarkAssetAsNotAvailableCallHandler(
    private val virtuosoProvider: VirtuosoHolder,
    private val coroutineScope: CoroutineScope,
    private val processingDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    fun onMarkAssetAsNotAvailableCalled(arguments: Any?) {
        coroutineScope.launch(processingDispatcher) {
            // A parse failure yields null here, so nothing happens and no error is reported.
            runCatching { CallHandlerArguments(arguments) }
                .getOrNull()?.let(::markNotAvailable)
        }
    }

    private fun markNotAvailable(arguments: CallHandlerArguments) {
        virtuosoProvider.runIfAuthenticated { virtuoso ->
            val assetManager = virtuoso.assetManager
            // A null lookup result is treated as no matching assets.
            val assetIds = assetManager.getByAssetId(arguments.id) ?: emptyList()
            assetIds.forEach { assetId ->
                (assetId as IAsset).run {
                    // The title is rebuilt from the asset's current metadata with the hgo part
                    // cleared, and the other fields are kept.
                    val assetTitle = AssetMetadata(this).apply {
                        clearHgoMetadata()
                    }
                    setTitle(assetTitle.toJsonString())
                    assetManager.apply {
                        // The new title is saved through update before the same asset is passed to
                        // expire.
                        update(this@run)
                        expire(this@run)
                    }
                }
            }
        }
    }
}
