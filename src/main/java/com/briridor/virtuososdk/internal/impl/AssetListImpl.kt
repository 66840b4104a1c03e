/*
 * Adapts an AssetStore to the DeviceRecordSource interface. Reads return permitted or all asset
 * ids, writes remove the matching assets, and clear empties the download store before flushing
 * downloads.
 */
package com.briridor.virtuososdk.internal.impl

import com.briridor.virtuososdk.client.IAsset
import com.briridor.virtuososdk.client.IIdentifier
import fs.AssetStore
import device.DeviceRecordSource

class AssetListImpl(assets: AssetStore):DeviceRecordSource {

    private var mAssets: AssetStore = assets

    override fun getItems(): List<String> {
        return mAssets.getPermittedAssetIds(true)
    }

    /**
     * Removes each listed asset from the asset store.
     */
    override fun setItems(assets: List<String>) {
        for (item in assets) {
            val asset: List<IIdentifier> = this.mAssets.getByAssetId(item)
            // Ids with no match are skipped; when several identifiers match, only the first is
            // cast to IAsset and removed.
            if (asset.isNotEmpty()) {
                val iAsset = asset[0] as IAsset
                this.mAssets.removeAsset(iAsset)
            }
        }
    }

    override fun clear() {
        mAssets.downloadStore.clearAll()
        mAssets.flushDownloads(false, true)
    }

    override fun getPendingItems(): List<String> {
        return mAssets.getAssetIds(true)
    }
}
