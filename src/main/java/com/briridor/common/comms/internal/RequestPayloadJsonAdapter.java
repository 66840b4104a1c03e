/*
 * Converts between a JSON object with a single "request_header" key and a RequestPayload through
 * Moshi. After reading, fromJson creates the payload with its no-argument constructor and replaces
 * its header only when the key appeared. toJson always writes the key.
 */
package com.briridor.common.comms.internal;

import com.squareup.moshi.JsonDataException;

import kotlin.collections.SetsKt;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;

public final class RequestPayloadJsonAdapter extends JsonAdapter<RequestPayload> {
    public final JsonReader.Options options;
    public final JsonAdapter<Map<String, Object>> mapAdapter;

    public RequestPayloadJsonAdapter(Moshi moshi) {
        super();
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options options = JsonReader.Options.of("request_header");
        Intrinsics.checkNotNullExpressionValue(options, "of(\"request_header\")");
        this.options = options;
        JsonAdapter<Map<String, Object>> mapAdapter = moshi.adapter(Types.newParameterizedType(Map.class, String.class, Object.class), SetsKt.emptySet(), "request_header");
        Intrinsics.checkNotNullExpressionValue(mapAdapter, "moshi.adapter(Types.newP…ySet(), \"request_header\")");
        this.mapAdapter = mapAdapter;
    }

    @Override
    public RequestPayload fromJson(JsonReader reader) {
        try {
            Intrinsics.checkNotNullParameter(reader, "reader");
            reader.beginObject();
            Map<String, Object> requestHeader = null;
            while (reader.hasNext()) {
                // Only index 0 exists in the table. Every other key is skipped along with its
                // value, and a repeated header overwrites the earlier one.
                switch (reader.selectName(this.options)) {
                    case -1:
                        reader.skipName();
                        reader.skipValue();
                        break;
                    case 0:
                        requestHeader = this.mapAdapter.fromJson(reader);
                        // A JSON null here is rejected rather than stored, so a header that was
                        // read is never null.
                        if (requestHeader == null) {
                            JsonDataException unexpectedNull = Util.unexpectedNull("request_header", "request_header", reader);
                            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"request_…\"request_header\", reader)");
                            throw unexpectedNull;
                        }
                        break;
                }
            }
            reader.endObject();
            RequestPayload requestPayload = new RequestPayload();
            // With the key absent, the setter stores back the map the constructor already holds,
            // so {} yields a payload with its default header.
            if (requestHeader == null) {
                requestHeader = requestPayload.getPayload();
            }
            requestPayload.setPayload(requestHeader);
            return requestPayload;
        } catch (Throwable thrown) {
            // Passes reader and data errors through with their own types, even though fromJson
            // declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void toJson(JsonWriter writer, RequestPayload value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // Fails before beginObject, so nothing is written for a null payload.
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("request_header");
        this.mapAdapter.toJson(writer, value_.getPayload());
        writer.endObject();
    }

    @Override
    public String toString() {
        // The capacity 36 is the exact length of the result: 21 for the prefix, 14 for
        // "RequestPayload" and 1 for the parenthesis.
        String sb = new StringBuilder(36).append("GeneratedJsonAdapter(").append("RequestPayload").append(')').toString();
        Intrinsics.checkNotNullExpressionValue(sb, "StringBuilder(capacity).…builderAction).toString()");
        return sb;
    }

    // Rethrows any exception, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
