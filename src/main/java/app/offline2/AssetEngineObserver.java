/*
 * Engine observer that runs the base handling of an asset deletion and then drops the deleted id
 * from the shared AssetIdHolder's active set; a null id is ignored.
 */
package app.offline2;

import com.briridor.virtuososdk.client.EngineObserver;

public final class AssetEngineObserver extends EngineObserver {

   public final AssetIdHolder assetIdHolder;

    public AssetEngineObserver(AssetIdHolder assetIdHolder) {
        super();
        this.assetIdHolder = assetIdHolder;
    }

    @Override
    public void assetDeleted(String reason, String assetId) {
        super.assetDeleted(reason, assetId);
        if (assetId != null) {
            this.assetIdHolder.releaseAsset(assetId);
        }
    }
}
