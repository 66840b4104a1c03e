/*
 * Converts a ServerErrorResponse to and from a JSON object whose single key, response_header,
 * holds a ServerErrorPayload, read and written through a delegate adapter from Moshi. A missing
 * key never makes reading fail. An absent response_header leaves the response as its no-argument
 * constructor made it, while a present one, even null, is set on the response.
 */
package com.briridor.common.comms.data;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

public final class ServerErrorResponseJsonAdapter extends JsonAdapter<ServerErrorResponse> {

  /**
   * Delegate for the payload object nested under response_header.
   */
  public final JsonAdapter<ServerErrorPayload> responseDataAdapter;

  public final JsonReader.Options options;

  public ServerErrorResponseJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options options = JsonReader.Options.of("response_header");
    Intrinsics.checkNotNullExpressionValue(options, "of(\"response_header\")");
    this.options = options;
    JsonAdapter<ServerErrorPayload> responseDataAdapter = moshi.adapter(ServerErrorPayload.class, SetsKt.emptySet(), "responseData");
    Intrinsics.checkNotNullExpressionValue(responseDataAdapter, "moshi.adapter(ServerErro\u2026ptySet(), \"responseData\")");
    this.responseDataAdapter = responseDataAdapter;
  }

  @Override
  public String toString() {
    // 41 is 21 prefix characters, 19 for the class name and 1 for the parenthesis.
    StringBuilder sb = new StringBuilder(41);
    sb.append("GeneratedJsonAdapter(");
    sb.append("ServerErrorResponse");
    sb.append(')');
    String result = sb.toString();
    Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).…builderAction).toString()");
    return result;
  }

  @Override
  public ServerErrorResponse fromJson(JsonReader reader) throws IOException {
    // IOException from the reader is declared by this method and passes out directly, with no
    // catch.
    Intrinsics.checkNotNullParameter(reader, "reader");
    reader.beginObject();
    ServerErrorPayload responseData = null;
    // Presence is tracked separately, because responseData alone cannot tell an absent key from an
    // explicit null.
    boolean hasData = false;
    while (reader.hasNext()) {
      switch (reader.selectName(options)) {
        case 0:
          responseData = responseDataAdapter.fromJson(reader);
          hasData = true;
          break;
        case -1:
          reader.skipName();
          reader.skipValue();
          break;
      }
    }
    reader.endObject();
    ServerErrorResponse response = new ServerErrorResponse();
    // Example: {"response_header":null} sets responseData to null, while {} keeps the
    // constructor's value.
    if (hasData) {
      response.setResponseData(responseData);
    }

    return response;
  }

  @Override
  public void toJson(JsonWriter writer, ServerErrorResponse value_) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      java.util.Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
      writer.beginObject();
      writer.name("response_header");
      // The value from getResponseData is written under response_header, the same key fromJson
      // reads it from.
      responseDataAdapter.toJson(writer, value_.getResponseData());
      writer.endObject();
  }
}
