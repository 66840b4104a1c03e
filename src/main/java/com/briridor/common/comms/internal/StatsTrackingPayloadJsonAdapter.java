/*
 * Converts between JSON and StatsTrackingPayload, whose only content here is a single map stored
 * under the request_header key. fromJson reads that key if it is present, skips any other names
 * and sets the map on a new payload. toJson writes the payload's map back under the same key.
 */
package com.briridor.common.comms.internal;

import kotlin.jvm.internal.Intrinsics;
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

public final class StatsTrackingPayloadJsonAdapter extends JsonAdapter<StatsTrackingPayload> {

  public final JsonReader.Options options;

  /**
   * Adapter for a map from String keys to values of any type, built with
   * Types.newParameterizedType so that Moshi receives both type arguments.
   */
  public final JsonAdapter<Map<String, Object>> requestHeaderAdapter;

  public StatsTrackingPayloadJsonAdapter(Moshi moshi) {
    super();
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options names = JsonReader.Options.of("request_header");
    Intrinsics.checkNotNullExpressionValue(names, "of(\"request_header\")");
    this.options = names;
    JsonAdapter<Map<String, Object>> mapAdapter = moshi.adapter(Types.newParameterizedType(Map.class, String.class, Object.class), SetsKt.emptySet(), "request_header");
    Intrinsics.checkNotNullExpressionValue(mapAdapter, "moshi.adapter(Types.newP\u2026ySet(), \"request_header\")");
    this.requestHeaderAdapter = mapAdapter;
  }


  /**
   * Reads one object and returns a new StatsTrackingPayload; unknown names are skipped, and a
   * repeated request_header keeps its last map.
   */
  @Override
  public StatsTrackingPayload fromJson(JsonReader reader) {
    try {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      Map<String, Object> requestHeader = null;
      while (reader.hasNext()) {
        int index = reader.selectName(this.options);
        if (index != -1) {
          if (index == 0) {
            requestHeader = this.requestHeaderAdapter.fromJson(reader);
            // An explicit null is rejected, so requestHeader stays null only when request_header is absent.
            if (requestHeader == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("request_header", "request_header", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"request_\u2026\"request_header\", reader)");
              throw e;
            }
          }
        } else {
          reader.skipName();
          reader.skipValue();
        }
      }
      reader.endObject();
      // The payload is constructed first so that, when request_header was absent, its own current
      // map is read back and set again, leaving the constructor's default in place; a map read
      // from JSON replaces it.
      StatsTrackingPayload payload = new StatsTrackingPayload();
      if (requestHeader == null) {
        requestHeader = payload.getPayload();
      }
      payload.setPayload(requestHeader);
      return payload;
    } catch (Throwable throwable) {
      // Any exception, including the unexpected-null error above, passes out unchanged through
      // rethrow.
      throw rethrow(throwable);
    }
  }

  /**
   * Rethrows any throwable, including checked ones, without declaring it.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }

  /**
   * Refuses a null payload, then writes an object whose only name is request_header.
   */
  @Override
  public void toJson(JsonWriter writer, StatsTrackingPayload statsTrackingPayload) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    Objects.requireNonNull(statsTrackingPayload, "value_ was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
    writer.name("request_header");
    this.requestHeaderAdapter.toJson(writer, statsTrackingPayload.getPayload());
    writer.endObject();
  }

  @Override
  public String toString() {
    // Returns the fixed text GeneratedJsonAdapter(StatsTrackingPayload); 42 is only an initial
    // capacity.
    StringBuilder sb = new StringBuilder(42);
    sb.append("GeneratedJsonAdapter(").append("StatsTrackingPayload").append(')');

    String result = sb.toString();
    Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).\u2026builderAction).toString()");
    return result;
  }
}
