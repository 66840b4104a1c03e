/*
 * Reads a JSON object carrying "assets", a list of strings, and "assets_detailed", a list of
 * AssetData, into a DownloadRemovedData, and writes it back with the same keys. The constructor
 * resolves the key options and both list adapters once, and every call shares them. fromJson loops
 * over the object's keys and routes each matched key to its list adapter. It skips unknown keys
 * together with their values and checks for missing keys only after the closing brace. toJson
 * writes both keys unconditionally.
 */
package com.briridor.virtuososdk.backplane.data;

import com.squareup.moshi.JsonDataException;

import kotlin.collections.SetsKt;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;

/**
 * Json adapter for [DownloadRemovedData].
 */
public final class DownloadRemovedDataJsonAdapter extends JsonAdapter<DownloadRemovedData> {
    /**
     * Index 0 is "assets" and index 1 is "assets_detailed"; the branches in fromJson depend on
     * this order.
     */
    public final JsonReader.Options options;

    public final JsonAdapter<List<String>> assetsAdapter;

    public final JsonAdapter<List<AssetData>> detailedAssetsAdapter;

    public DownloadRemovedDataJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        final JsonReader.Options options = JsonReader.Options.of( "assets", "assets_detailed");
        Intrinsics.checkNotNullExpressionValue(options, "of(\"assets\", \"assets_detailed\")");
        this.options = options;
        // A parameterized List<String> type is used so that the element type is available at
        // runtime when Moshi picks the list adapter.
        final JsonAdapter<List<String>> assetsAdapter = moshi.adapter(Types.newParameterizedType(List.class, String.class), SetsKt.emptySet(), "assets");
        Intrinsics.checkNotNullExpressionValue(assetsAdapter, "moshi.adapter(Types.newP…ptySet(),\n      \"assets\")");
        this.assetsAdapter = assetsAdapter;
        // The Java property name "detailedAssets" differs from the JSON key "assets_detailed"; the
        // errors below quote both, so a failure can be traced from either side.
        final JsonAdapter<List<AssetData>> detailedAssetsAdapter = moshi.adapter(Types.newParameterizedType(List.class, AssetData.class), SetsKt.emptySet(), "detailedAssets");
        Intrinsics.checkNotNullExpressionValue(detailedAssetsAdapter, "moshi.adapter(Types.newP…,\n      \"detailedAssets\")");
        this.detailedAssetsAdapter = detailedAssetsAdapter;
    }

    @Override
    public DownloadRemovedData fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        List<String> assets = null;
        List<AssetData> detailedAssets = null;
        // An empty object leaves both locals null and fails at the first missing-property check,
        // the one for "assets".
        while (reader.hasNext()) {
            final int selectName = reader.selectName(this.options);
            if (selectName != -1) {
                if (selectName != 0) {
                    if (selectName != 1) {
                        continue;
                    }
                    // Decodes the whole array in one call and moves the reader past it; a null
                    // result means the key held JSON null, and it is rejected immediately.
                    detailedAssets = this.detailedAssetsAdapter.fromJson(reader);
                    if (detailedAssets == null) {
                        final JsonDataException unexpectedNull = Util.unexpectedNull("detailedAssets", "assets_detailed", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"detailed…assets_detailed\", reader)");
                        throw unexpectedNull;
                    }
                    continue;
                }
                else {
                    assets = this.assetsAdapter.fromJson(reader);
                    if (assets == null) {
                        final JsonDataException unexpectedNull = Util.unexpectedNull("assets", "assets", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"assets\",…        \"assets\", reader)");
                        throw unexpectedNull;
                    }
                    continue;
                }
            }
            else {
                // Unknown keys are consumed as a name and value together, so extra fields in the
                // input are tolerated without affecting the result.
                reader.skipName();
                reader.skipValue();
            }
        }
        // Checked after endObject, so the two keys may appear in either order; if the same key
        // appears twice, the last value wins.
        reader.endObject();
        if (assets == null) {
            final JsonDataException missingProperty = Util.missingProperty("assets", "assets", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"assets\", \"assets\", reader)");
            throw missingProperty;
        }
        if (detailedAssets == null) {
            final JsonDataException missingProperty = Util.missingProperty("detailedAssets", "assets_detailed", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"detaile…assets_detailed\", reader)");
            throw missingProperty;
        }
        return new DownloadRemovedData(assets, detailedAssets);
    }

    @Override
    public void toJson(JsonWriter writer, DownloadRemovedData value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null value throws instead of being written as JSON null.
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("assets");
        this.assetsAdapter.toJson(writer, value_.getAssets());
        writer.name("assets_detailed");
        this.detailedAssetsAdapter.toJson(writer, value_.getDetailedAssets());
        writer.endObject();
    }

    @Override
    public String toString() {
        // 41 = 21 for "GeneratedJsonAdapter(" + 19 for "DownloadRemovedData" + 1 for ")".
        final StringBuilder sb = new StringBuilder(41);
        sb.append("GeneratedJsonAdapter(");
        sb.append("DownloadRemovedData");
        sb.append(')');
        final String string = sb.toString();
        Intrinsics.checkNotNullExpressionValue(string, "StringBuilder(capacity).\u2026builderAction).toString()");
        return string;
    }
}
