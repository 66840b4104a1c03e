/*
 * Writes three expiration values onto the wrapped asset: the first two always, the third only when
 * it is positive.
 */
package app.expiry;

import com.briridor.virtuososdk.client.IAsset;

import kotlin.jvm.internal.Intrinsics;

public final class AssetExpirationUpdater {
    public final IAsset asset;

    public AssetExpirationUpdater(IAsset asset) {
        Intrinsics.checkNotNullParameter(asset, "asset");
        this.asset = asset;
    }

    public final void updateExpiration(long expireAfterDownload, long expireAfterPlay, long endWindow) {
        new StringBuilder().append("AssetExpirationUpdater ead: ").append(expireAfterDownload).append(" eap: ").append(expireAfterPlay).append(" endWindow: ").append(endWindow).append(" for assetId: ").append(this.asset.getAssetId());
        this.asset.setDownloadTime(expireAfterDownload);
        this.asset.setExpiryTime(expireAfterPlay);
        // A zero or negative endWindow leaves the asset's current start time untouched; for
        // example, 0 skips the call.
        if (endWindow > 0) {
            this.asset.setStartTime(endWindow);
        }
    }
}
