package app.offline2;

import app.expiry.AssetState;
import com.briridor.virtuososdk.client.IAsset;
import kotlin.jvm.internal.Intrinsics;

public final class AssetStateMapper {
    /**
     * Maps the asset's getFlags() code to an AssetState. Any code not listed, such as 5, maps to DEFAULT.
     */
    public final AssetState mapState(IAsset asset) {
        Intrinsics.checkNotNullParameter(asset, "asset");
        AssetState state;
        switch (asset.getFlags()) {
            case -3:
            case -2:
            case 0:
            case 1:
            case 3:
            case 9:
                state = AssetState.IN_QUEUE;
                break;
            case -1:
            case 2:
                state = AssetState.DOWNLOADING;
                break;
            case 4:
            case 6:
            case 20:
                // For codes 4, 6 and 20, getDownloadTime() below 3 gives ERROR_TIMEOUT. For example, 2 times
                // out, while 3 or more is treated like 21.
                if (asset.getDownloadTime() < 3L) {
                    state = AssetState.ERROR_TIMEOUT;
                    break;
                }
                // otherwise falls through to a full failure
            case 21:
                state = AssetState.ERROR_FULLY_FAILED;
                break;
            case 10:
                state = AssetState.DOWNLOADED;
                break;
            case 15:
                state = AssetState.WAITING;
                break;
            default:
                state = AssetState.DEFAULT;
                break;
        }
        return state;
    }
}
