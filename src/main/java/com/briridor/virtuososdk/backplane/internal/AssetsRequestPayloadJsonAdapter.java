/*
 * Converts an AssetsRequestPayload to and from a JSON object keyed completion_list and
 * request_header, passing each value to a Moshi adapter built once in the constructor. fromJson
 * reads the object key by key into locals and only then copies them onto a newly constructed
 * payload. toJson writes both keys in a fixed order. The name table and the two adapters are set
 * once and never changed.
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

public final class AssetsRequestPayloadJsonAdapter extends JsonAdapter<AssetsRequestPayload> {

    /**
     * The position of each key here (completion_list 0, request_header 1) is the index that
     * fromJson branches on, so reordering the keys means changing those branches too.
     */
    public final JsonReader.Options options;

    public final JsonAdapter<List<AssetData>> completionListAdapter;

    public final JsonAdapter<Map<String, Object>> requestHeaderAdapter;

    public AssetsRequestPayloadJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options options = JsonReader.Options.of("completion_list", "request_header");
        Intrinsics.checkNotNullExpressionValue(options,
                "of(\"completion_list\",\n      \"request_header\")");
        this.options = options;
        // The lookup uses no qualifier annotations, and the last argument only labels the lookup
        // in Moshi's error messages.
        JsonAdapter<List<AssetData>> completionListAdapter = moshi.adapter(Types.newParameterizedType(List.class,
                        AssetData.class), SetsKt.emptySet(), "completionList");
        Intrinsics.checkNotNullExpressionValue(completionListAdapter,
                "moshi.adapter(Types.newP\u2026,\n      \"completionList\")");
        this.completionListAdapter = completionListAdapter;
        JsonAdapter<Map<String, Object>> requestHeaderAdapter = moshi.adapter(Types.newParameterizedType(Map.class,
                String.class, Object.class), SetsKt.emptySet(), "request_header");
        Intrinsics.checkNotNullExpressionValue(requestHeaderAdapter,
                "moshi.adapter(Types.newP\u2026ySet(), \"request_header\")");
        this.requestHeaderAdapter = requestHeaderAdapter;
    }

    @Override
    public AssetsRequestPayload fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        List<AssetData> assetDataList = null;
        Map<String, Object> requestHeader = null;
        // Keys may arrive in any order; a key that appears twice is read twice and the later value
        // wins.
        while (reader.hasNext()) {
            int selectName = reader.selectName(this.options);
            // -1 marks a key not in the table: both its name and its whole value are skipped so
            // the reader is left at the next key.
            if (selectName == -1) {
                reader.skipName();
                reader.skipValue();
            } else if (selectName == 0) {
                assetDataList = this.completionListAdapter.fromJson(reader);
                // An explicit JSON null is rejected with a JsonDataException naming the property,
                // the JSON key and the reader path.
                if (assetDataList == null) {
                    JsonDataException unexpectedNull = Util.unexpectedNull(
                            "completionList", "completion_list", reader);
                    Intrinsics.checkNotNullExpressionValue(unexpectedNull,
                            "unexpectedNull(\"completi\u2026completion_list\", reader)");
                    throw unexpectedNull;
                }
            } else if (selectName == 1) {
                requestHeader = this.requestHeaderAdapter.fromJson(reader);
                if (requestHeader == null) {
                    JsonDataException unexpectedNull2 = Util.unexpectedNull("request_header",
                            "request_header", reader);
                    Intrinsics.checkNotNullExpressionValue(unexpectedNull2,
                            "unexpectedNull(\"request_\u2026\"request_header\", reader)");
                    throw unexpectedNull2;
                }
            }
        }
        reader.endObject();
        AssetsRequestPayload newInstance = new AssetsRequestPayload();
        // An absent key leaves its local null, so the setter gets back the value the new instance
        // already holds; e.g. {"request_header":{}} keeps the default completion list.
        newInstance.setCompletionList(assetDataList == null ?
                newInstance.getCompletionList(): assetDataList);
        newInstance.setPayload(requestHeader == null ? newInstance.getPayload() : requestHeader);
        return newInstance;
    }

    @Override
    public void toJson(JsonWriter writer, AssetsRequestPayload assetsRequestPayload) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null payload fails at once; writing null needs this adapter wrapped with nullSafe().
        Objects.requireNonNull(assetsRequestPayload, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("completion_list");
        this.completionListAdapter.toJson(
                writer, assetsRequestPayload.getCompletionList());
        writer.name("request_header");
        this.requestHeaderAdapter.toJson(
                writer, assetsRequestPayload.getPayload());
        writer.endObject();
    }

    public String toString() {
        // 42 is the exact length: 21 characters of "GeneratedJsonAdapter(", 20 of the type name,
        // and 1 for the closing parenthesis.
        StringBuilder sb = new StringBuilder(42);
        sb.append("GeneratedJsonAdapter(");
        sb.append("AssetsRequestPayload");
        sb.append(')');
        String result = sb.toString();
        Intrinsics.checkNotNullExpressionValue(result,
                "StringBuilder(capacity).\u2026builderAction).toString()");
        return result;
    }
}
