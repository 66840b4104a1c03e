package app.offline;

import com.briridor.virtuososdk.client.IAsset;

public final class AssetExtensionsKt {

    public static final int getAssetPercent(IAsset asset) {
        return toPercent(asset.getBitrate());
    }

    // fraction in [0, 1] to a whole percentage, capped at 100
    public static final int toPercent(double value) {
        // The cast truncates: 0.456 gives 45, and NaN gives 0.
        return !(value > 1.0) ? (int) (value * 100) : 100;
    }
}
