/*
 * Removes downloaded assets by id on a background dispatcher, either from a map argument holding
 * an "assetsIds" list or from a single id. Each id is first marked active in assetIdHolder, then
 * looked up through the asset manager of the current Virtuoso instance. An id with no matching
 * assets is released from the holder again; otherwise each matching IAsset is removed.
 */
package app.expiry

import app.offline2.AssetIdHolder
import app.offline2.VirtuosoHolder
import com.briridor.virtuososdk.client.IAsset
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AssetRemoveCallHandler(
    private val assetIdHolder: AssetIdHolder,
    private val virtuosoProvider: VirtuosoHolder,
    private val coroutineScope: CoroutineScope,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) {

    /**
     * The response callback runs once removals have been launched, not once they finish. It also
     * runs when args is not a map or has no list, but a value that is not a list throws inside
     * runCatching and skips it.
     */
    fun removeAssetByArgs(args: Any?, response: (() -> Unit)?) {
        coroutineScope.launch(defaultDispatcher) {
            runCatching {
                ((args as? Map<String, Any?>)?.get("assetsIds") as List<String>?)?.also {
                    it.forEach { id ->
                        removeAssetByIdInternal(id)
                    }
                }
                response?.invoke()
            }
        }
    }

    fun removeAssetById(assetId: String) {
        coroutineScope.launch(defaultDispatcher) {
            removeAssetByIdInternal(assetId)
        }
    }

    private fun removeAssetByIdInternal(assetId: String) {
        "AssetRemoveCallHandler.removeAssetByIdInternal: $assetId".d()
        assetIdHolder.addActive(assetId)
        coroutineScope.launch(defaultDispatcher) {
            // With no Virtuoso instance nothing is looked up, and the id stays marked active.
            virtuosoProvider.virtuosoOrNull?.run {
                val id = assetId
                val mgr = getAssetManager()
                val assets = mgr.getByAssetId(id) ?: emptyList()
                if (assets.isEmpty()) {
                    "AssetRemoveCallHandler.removeAssetByIdInternal asset NOT FOUND: $id".d()
                    assetIdHolder.releaseAsset(id)
                } else {
                    assets.forEach {
                        if (it is IAsset) {
                            mgr.removeAsset(it)
                        }
                    }
                }
            }
        }
    }

}
