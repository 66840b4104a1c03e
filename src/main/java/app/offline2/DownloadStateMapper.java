/*
 * Translates integer download state codes into AssetState values through a fixed switch.
 * mapMetadataState passes the wrapper's isNotAvailable() as the isRoot flag, which only affects
 * code 11.
 */
package app.offline2;

import app.expiry.AssetState;
import app.expiry.MetadataAssetWrapper;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadStateMapper {

    public final AssetState mapMetadataState(int state, MetadataAssetWrapper wrappedMetadata, long timeSinceStartMillis) {
        Intrinsics.checkNotNullParameter(wrappedMetadata, "wrappedMetadata");
        return this.mapStateCode(state, wrappedMetadata.isNotAvailable(), timeSinceStartMillis);
    }

    /**
     * Code 11 gives NOT_AVAILABLE when isRoot is true and EXPIRED otherwise. Code 10 gives
     * DOWNLOADED and 15 gives WAITING.
     */
    public final AssetState mapStateCode(int downloadState, boolean isRoot, long timeSinceStartMillis)  {

        AssetState state;
        switch(downloadState) {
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
                // Codes 4, 6 and 20 depend on elapsed time. With timeSinceStartMillis 2 they give
                // ERROR_TIMEOUT; with 3 or more they fall into the code 21 branch and give
                // ERROR_FULLY_FAILED.
                if (timeSinceStartMillis < 3L) {
                    state = AssetState.ERROR_TIMEOUT;
                    break;
                }
                // From the threshold on, falls through to a full failure.
            case 21:
                state = AssetState.ERROR_FULLY_FAILED;
                break;
            case 10:
                state = AssetState.DOWNLOADED;
                break;
            case 11:
                state = isRoot ? AssetState.NOT_AVAILABLE : AssetState.EXPIRED;
                break;
            case 15:
                state = AssetState.WAITING;
                break;
            // Any unlisted code, such as 5 or -4, maps to DEFAULT instead of failing.
            default:
                state = AssetState.DEFAULT;
                break;
            }
        return state;
        }

}
