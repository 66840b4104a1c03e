/*
 * Maps a DownloadRemovedRequestPayload to and from a JSON object with three keys: assets, a list
 * of strings; assets_detailed, a list of AssetData; and request_header, a string-keyed map. The
 * constructor resolves a Moshi adapter for each key's type and a name table whose order fixes the
 * indices fromJson branches on. fromJson gathers the values into locals and then builds a fresh
 * payload, keeping the instance's own value for any key the JSON left out. toJson always writes
 * all three keys in table order.
 */
package com.briridor.virtuososdk.backplane.internal;

import com.briridor.virtuososdk.backplane.data.AssetData;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.internal.Util;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class DownloadRemovedRequestPayloadJsonAdapter extends JsonAdapter<DownloadRemovedRequestPayload> {

    /**
     * Indices follow the listed order: assets is 0, assets_detailed is 1, request_header is 2;
     * adding a key means appending here and adding a matching branch.
     */
    public final JsonReader.Options options;

    public final JsonAdapter<List<String>> assetListAdapter;

    public final JsonAdapter<List<AssetData>> detailedListAdapter;

    public final JsonAdapter<Map<String, Object>> requestHeaderAdapter;

    public DownloadRemovedRequestPayloadJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options options = JsonReader.Options.of("assets",
                "assets_detailed", "request_header");
        Intrinsics.checkNotNullExpressionValue(options,
                "of(\"assets\", \"assets_det\u2026,\n      \"request_header\")");
        this.options = options;
        // A List<String> adapter, resolved once; "assetList" only labels the lookup in Moshi's
        // error messages.
        JsonAdapter<List<String>> assetListAdapter = moshi.adapter(Types.newParameterizedType(List.class,
                String.class), SetsKt.emptySet(), "assetList");
        Intrinsics.checkNotNullExpressionValue(assetListAdapter,
                "moshi.adapter(Types.newP\u2026Set(),\n      \"assetList\")");
        this.assetListAdapter = assetListAdapter;
        // The detailed list reuses the AssetData element type under a second key, so a payload can
        // carry both bare strings and full records.
        JsonAdapter<List<AssetData>> detailedListAdapter = moshi.adapter(Types.newParameterizedType(List.class,
                AssetData.class), SetsKt.emptySet(), "detailedList");
        Intrinsics.checkNotNullExpressionValue(detailedListAdapter,
                "moshi.adapter(Types.newP\u2026(),\n      \"detailedList\")");
        this.detailedListAdapter = detailedListAdapter;
        JsonAdapter<Map<String, Object>> requestHeaderAdapter = moshi.adapter(Types.newParameterizedType(Map.class,
                String.class, Object.class), SetsKt.emptySet(), "request_header");
        Intrinsics.checkNotNullExpressionValue(requestHeaderAdapter,
                "moshi.adapter(Types.newP\u2026ySet(), \"request_header\")");
        this.requestHeaderAdapter = requestHeaderAdapter;
    }

    @Override
    public DownloadRemovedRequestPayload fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        List<String> assetsList  = null;
        List<AssetData> dataList = null;
        Map<String, Object> requestHeader = null;
        // Duplicate keys overwrite earlier values, so only the last occurrence of each key reaches
        // the payload.
        while (reader.hasNext()) {
            int selectName = reader.selectName(this.options);
            // Keys outside the table are skipped together with their full value, keeping the
            // reader aligned on the next member.
            if (selectName == -1) {
                reader.skipName();
                reader.skipValue();
            } else if (selectName == 0) {
                assetsList = assetListAdapter.fromJson(reader);
                // A literal null for assets is refused: the JsonDataException carries the property
                // name, the JSON key and the path.
                if (null == assetsList) {
                    JsonDataException unexpectedNull = Util.unexpectedNull(
                            "assetList", "assets", reader);
                    Intrinsics.checkNotNullExpressionValue(unexpectedNull,
                            "unexpectedNull(\"assetList\", \"assets\", reader)");
                    throw unexpectedNull;
                }
            } else if (selectName == 1) {
                dataList = detailedListAdapter.fromJson(reader);
                // The same null check is applied to assets_detailed, so none of the three values
                // can be set to null from JSON.
                if (dataList == null) {
                    JsonDataException unexpectedNull2 = Util.unexpectedNull(
                            "detailedList", "assets_detailed", reader);
                    Intrinsics.checkNotNullExpressionValue(unexpectedNull2,
                            "unexpectedNull(\"detailed\u2026assets_detailed\", reader)");
                    throw unexpectedNull2;
                }
            } else if (selectName == 2) {
                requestHeader = requestHeaderAdapter.fromJson(reader);
                if (requestHeader == null) {
                    JsonDataException unexpectedNull2 = Util.unexpectedNull(
                            "request_header", "request_header", reader);
                    Intrinsics.checkNotNullExpressionValue(unexpectedNull2,
                            "unexpectedNull(\"request_\u2026\"request_header\", reader)");
                    throw unexpectedNull2;
                }
            }
        }
        // Consumes the closing brace; building the payload before this would leave the reader
        // inside the object.
        reader.endObject();
        DownloadRemovedRequestPayload newInstance = new DownloadRemovedRequestPayload();
        // For each of the three keys, a key missing from the input (local still null) reuses the
        // getter's value from the new instance, so only keys present in the JSON replace defaults;
        // e.g. {"assets":["a"]} sets the asset list and nothing else.
        newInstance.setAssetList(assetsList == null ? newInstance.getAssetList() : assetsList);
        newInstance.setDetailedList(dataList ==
                null ? newInstance.getDetailedList() : dataList);
        newInstance.setPayload(requestHeader == null ? newInstance.getPayload() : requestHeader);
        return newInstance;
    }

    @Override
    public void toJson(JsonWriter writer, DownloadRemovedRequestPayload downloadRemovedRequestPayload) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null payload throws NullPointerException here rather than producing a JSON null.
        Objects.requireNonNull(downloadRemovedRequestPayload, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        // Keys are written in table order whatever the getters return, so the output always has
        // the same three members in sequence.
        writer.name("assets");
        this.assetListAdapter.toJson(
                writer, downloadRemovedRequestPayload.getAssetList());
        writer.name("assets_detailed");
        this.detailedListAdapter.toJson(
                writer, downloadRemovedRequestPayload.getDetailedList());
        writer.name("request_header");
        this.requestHeaderAdapter.toJson(
                writer, downloadRemovedRequestPayload.getPayload());
        writer.endObject();
    }

    public String toString() {
        // 51 matches the result length: 21 characters of "GeneratedJsonAdapter(", 29 of
        // "DownloadRemovedRequestPayload", and 1 for the closing parenthesis.
        StringBuilder sb = new StringBuilder(51);
        sb.append("GeneratedJsonAdapter(");
        sb.append("DownloadRemovedRequestPayload");
        sb.append(')');
        String result = sb.toString();
        Intrinsics.checkNotNullExpressionValue(result,
                "StringBuilder(capacity).\u2026builderAction).toString()");
        return result;
    }
}
