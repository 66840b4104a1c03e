/*
 * Builds the parameter map for an asset event: the asset id and the state's value, plus a mapped
 * error code only for the two error states, and only when a code is given.
 */
package app.expiry;

import app.offline2.OfflineUtils;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AssetEventParams {
    public static final Map<String, Object> buildEventParams(String assetId, AssetState assetState, Integer errorCode) {
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        Intrinsics.checkNotNullParameter(assetState, "state");
        Map eventParams = MapsKt.mutableMapOf(new Pair("assetId", assetId), new Pair("state", assetState.getValue()));
        // Error codes passed with any other state are dropped.
        if (errorCode != null && (assetState == AssetState.ERROR_FULLY_FAILED || assetState == AssetState.ERROR_TIMEOUT)) {
            eventParams.put("errorCode", OfflineUtils.errorCodeFor(errorCode));
        }
        return eventParams;
    }
}
