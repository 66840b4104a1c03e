/*
 * Reads and writes a DownloadEndRequestPayload as a JSON object with a completion_list array of
 * DownloadEndData and a request_header map. The constructor resolves one Moshi adapter per key and
 * a name table. fromJson uses the table to route each key to its adapter, then fills a fresh
 * payload, while toJson emits the same two keys through the same adapters. Because both directions
 * share these adapters, a payload written by toJson reads back through fromJson with the same key
 * names.
 */
package com.briridor.virtuososdk.backplane.internal;

import com.briridor.virtuososdk.backplane.data.DownloadEndData;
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

public final class DownloadEndRequestPayloadJsonAdapter extends JsonAdapter<DownloadEndRequestPayload> {

    /**
     * Matched by selectName in fromJson: index 0 is completion_list and index 1 is request_header,
     * the values the branches test for.
     */
    public final JsonReader.Options options;

    public final JsonAdapter<List<DownloadEndData>> completionListAdapter;

    public final JsonAdapter<Map<String, Object>> requestHeaderAdapter;

    public DownloadEndRequestPayloadJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options options = JsonReader.Options.of("completion_list", "request_header");
        Intrinsics.checkNotNullExpressionValue(options,
                "of(\"completion_list\",\n      \"request_header\")");
        this.options = options;
        // Resolved for List<DownloadEndData> with no annotations; "compList" only names the lookup
        // in Moshi's messages.
        JsonAdapter<List<DownloadEndData>> completionListAdapter = moshi.adapter(Types.newParameterizedType(
                List.class, DownloadEndData.class), SetsKt.emptySet(), "compList");
        Intrinsics.checkNotNullExpressionValue(completionListAdapter,
                "moshi.adapter(Types.newP\u2026  emptySet(), \"compList\")");
        this.completionListAdapter = completionListAdapter;
        JsonAdapter<Map<String, Object>> requestHeaderAdapter = moshi.adapter(Types.newParameterizedType(
                Map.class, String.class, Object.class), SetsKt.emptySet(), "request_header");
        Intrinsics.checkNotNullExpressionValue(requestHeaderAdapter,
                "moshi.adapter(Types.newP\u2026ySet(), \"request_header\")");
        this.requestHeaderAdapter = requestHeaderAdapter;
    }

    @Override
    public DownloadEndRequestPayload fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        List<DownloadEndData> downloadEndDataList = null;
        Map<String, Object> requestHeader = null;
        // Each pass consumes one name and its value, and the loop ends once the object has no more
        // members.
        while (reader.hasNext()) {
            int selectName = reader.selectName(this.options);
            // Unknown keys are tolerated: skipName and skipValue move past the entire nested
            // value, however deep.
            if (selectName == -1) {
                reader.skipName();
                reader.skipValue();
            } else if (selectName == 0) {
                downloadEndDataList = this.completionListAdapter.fromJson(
                        reader);
                // A JSON null for completion_list is not stored; it throws a JsonDataException
                // built from the property name, the key and the reader's current path.
                if (downloadEndDataList == null) {
                    JsonDataException unexpectedNull = Util.unexpectedNull(
                            "compList", "completion_list", reader);
                    Intrinsics.checkNotNullExpressionValue(unexpectedNull,
                            "unexpectedNull(\"compList\u2026completion_list\", reader)");
                    throw unexpectedNull;
                }
            } else if (selectName == 1) {
                requestHeader = this.requestHeaderAdapter.fromJson(reader);
                if (requestHeader == null) {
                    JsonDataException unexpectedNull2 = Util.unexpectedNull(
                            "request_header", "request_header", reader);
                    Intrinsics.checkNotNullExpressionValue(unexpectedNull2,
                            "unexpectedNull(\"request_\u2026\"request_header\", reader)");
                    throw unexpectedNull2;
                }
            }
        }
        // Must come after the loop so the closing brace is consumed before the payload is built.
        reader.endObject();
        DownloadEndRequestPayload newInstance = new DownloadEndRequestPayload();
        // A missing key falls back to whatever getCompList returns on the new instance, so a JSON
        // object with no completion_list keeps the constructor's value.
        newInstance.setCompList(downloadEndDataList == null ?
                newInstance.getCompList(): downloadEndDataList);
        newInstance.setPayload(requestHeader == null ? newInstance.getPayload() : requestHeader);
        return newInstance;
    }

    @Override
    public void toJson(JsonWriter writer, DownloadEndRequestPayload downloadEndRequestPayload) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // Throws NullPointerException with this message for a null payload instead of writing a
        // JSON null.
        Objects.requireNonNull(downloadEndRequestPayload, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("completion_list");
        this.completionListAdapter.toJson(
                writer, downloadEndRequestPayload.getCompList());
        // request_header is always emitted second, after completion_list, matching the order of
        // the name table.
        writer.name("request_header");
        this.requestHeaderAdapter.toJson(
                writer, downloadEndRequestPayload.getPayload());
        writer.endObject();
    }

    public String toString() {
        // 47 fits the result exactly: 21 characters of "GeneratedJsonAdapter(" plus 25 of
        // "DownloadEndRequestPayload" plus one parenthesis.
        StringBuilder sb = new StringBuilder(47);
        sb.append("GeneratedJsonAdapter(");
        sb.append("DownloadEndRequestPayload");
        sb.append(')');
        String result = sb.toString();
        Intrinsics.checkNotNullExpressionValue(result,
                "StringBuilder(capacity).\u2026builderAction).toString()");
        return result;
    }
}
