/*
 * Wraps one downloaded asset. It parses the JSON in the asset's description with Gson into a
 * MetadataAssetWrapper, then parses that wrapper's hgo metadata string again into a JSONObject
 * kept in metadataJson. Changes made through updateMetadata replace the wrapper and re-parse it,
 * keeping the two fields in step. getTitle reads from the parsed JSON.
 */
package app.offline;

import app.expiry.MetadataAssetWrapper;

import com.google.gson.Gson;
import com.briridor.virtuososdk.client.IAsset;

import org.json.JSONObject;

public final class AssetMetadata {

    /**
     * Null whenever the hgo metadata is missing or is not a valid JSON object, so readers must
     * allow for null.
     */
    public JSONObject metadataJson;
    public final IAsset briridorAsset;
    public MetadataAssetWrapper assetMetadata;

    public AssetMetadata(IAsset briridorAsset) {
        this.briridorAsset = briridorAsset;
        MetadataAssetWrapper parsed = null;
        try {
            // A null result from Gson is handled like a parse failure and leads to the empty
            // wrapper below.
            MetadataAssetWrapper fromJson = new Gson().fromJson(briridorAsset.getDescription(), MetadataAssetWrapper.class);
            if (fromJson != null) {
                parseMetadataJson(fromJson);
                parsed = fromJson;
            }
        } catch (Throwable e) {
            // unreadable or missing metadata falls back to an empty wrapper
            parsed = null;
        }
        // After construction assetMetadata is never null, even when the description could not be
        // parsed.
        assetMetadata = parsed != null ? parsed : new MetadataAssetWrapper();
    }

    public final int getProgressPercent() {
        return AssetExtensionsKt.getAssetPercent(briridorAsset);
    }

    public final MetadataAssetWrapper getMetadata() {
        return assetMetadata;
    }

    public final String getTitle() {
        JSONObject json = metadataJson;
        String title;
        if (json != null) {
            // optString yields an empty string for a missing key, so getTitle returns "" both
            // without JSON and without a title.
            title = json.optString("title");
        } else {
            title = null;
        }
        return title == null ? "" : title;
    }

    public final String toJsonString() {
        return new Gson().toJson(assetMetadata);
    }

    public final boolean isEnabled() {
        return assetMetadata.isNotAvailable();
    }

    public final void clearHgoMetadata() {
        updateMetadata(assetMetadata.copy(assetMetadata.getHgoMetadata(), true));
    }

    public final void updateMetadata(MetadataAssetWrapper metadata) {
        assetMetadata = metadata;
        parseMetadataJson(metadata);
    }

    public final void parseMetadataJson(MetadataAssetWrapper metadata) {
        try {
            // The JSONObject constructor throws on null or malformed text; the catch resets
            // metadataJson so JSON from an earlier wrapper is not kept.
            metadataJson = new JSONObject(metadata.getHgoMetadata());
        } catch (Throwable e) {
            metadataJson = null;
        }
    }

    /**
     * Keeps the current isNotAvailable flag and only swaps the hgo metadata string.
     */
    public final void setHgoMetadata(String newHgoMetadata) {
        updateMetadata(assetMetadata.copy(newHgoMetadata, assetMetadata.isNotAvailable()));
    }
}
