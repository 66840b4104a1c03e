/*
 * Immutable value holding two lists read from the "assets" and "assets_detailed" JSON keys, with
 * value equality, a combined hash and a readable string form. The @Json annotations on the
 * constructor parameters map those keys to the parameters for the generated adapter.
 */
package com.briridor.virtuososdk.backplane.data;

import java.util.List;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds information about downloads that have been removed.
 * @property assets the assets that have been removed.
 * @property detailedAssets a detailed list of [AssetData] that have been removed.
 */
@JsonClass(generateAdapter = true)
public final class DownloadRemovedData {
    public final List<String> assets;

    public final List<AssetData> detailedAssets;

    /**
     * Throws if either list is null; the lists are stored as given, so later changes made through
     * the caller's references show up here.
     */
    public DownloadRemovedData(@Json(name = "assets") List<String> assets, @Json(name = "assets_detailed") List<AssetData> detailedAssets) {
        Intrinsics.checkNotNullParameter(assets, "assets");
        Intrinsics.checkNotNullParameter(detailedAssets, "detailedAssets");
        this.assets = assets;
        this.detailedAssets = detailedAssets;
    }

    public final List<String> getAssets() {
        return this.assets;
    }

    public final List<AssetData> getDetailedAssets() {
        return this.detailedAssets;
    }

    /**
     * Both arguments are required and nothing is taken from this instance; the result equals this
     * object only when both lists compare equal.
     */
    public final DownloadRemovedData copy(@Json(name = "assets") List<String> assets, @Json(name = "assets_detailed") List<AssetData> detailedAssets) {
        Intrinsics.checkNotNullParameter(assets, "assets");
        Intrinsics.checkNotNullParameter(detailedAssets, "detailedAssets");
        return new DownloadRemovedData(assets, detailedAssets);
    }

    @Override
    public boolean equals(Object o) {
        boolean b;
        if (this == o) {
            b = true;
        }
        else {
            if (!(o instanceof DownloadRemovedData)) {
                return false;
            }
            // Lists are compared with their own equals, element by element and in order, so the
            // same assets in a different order make two objects unequal.
            if (!Intrinsics.areEqual(this.assets, ((DownloadRemovedData)o).assets)) {
                return false;
            }
            b = Intrinsics.areEqual(this.detailedAssets, ((DownloadRemovedData)o).detailedAssets);
        }
        return b;
    }

    @Override
    public int hashCode() {
        // Example: list hashes 10 and 3 combine to 10 * 31 + 3 = 313, while swapped hashes give 3
        // * 31 + 10 = 103, so the two fields do not cancel out.
        return (this.assets.hashCode() * 31 + this.detailedAssets.hashCode());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DownloadRemovedData(assets=");
        sb.append(this.assets);
        sb.append(", detailedAssets=");
        sb.append(this.detailedAssets);
        sb.append(')');
        return sb.toString();
    }
}
