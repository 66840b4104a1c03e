package com.briridor.virtuososdk.internal.impl

import com.briridor.virtuososdk.client.IAsset
import com.briridor.virtuososdk.client.IIdentifier
import core.AssetStore
import device.DeviceRecordSource

class AssetListImpl(assets: AssetStore):DeviceRecordSource {

    private var mAssets: AssetStore = assets

    override fun getItems(): List<String> {
        return mAssets.getPermittedAssets(true)
    }

    /**
     * Removes each listed asset from the asset store.
     */
    override fun setItems(assets: List<String>) {
        for (item in assets) {
            // Only the first identifier found for each item is removed; items with no match are
            // skipped.
            val asset: List<IIdentifier> = this.mAssets.getIdentifiers(item)
            if (asset.isNotEmpty()) {
                val iAsset = asset[0] as IAsset
                this.mAssets.removeAsset(iAsset)
            }
        }
    }

    override fun clear() {
        mAssets.database.clearAll()
        // Runs after the database is cleared, so the refresh sees the emptied store.
        mAssets.refreshAssets(false, true)
    }

    override fun getPendingItems(): List<String> {
        return mAssets.getCurrentAssets(true)
    }
}
