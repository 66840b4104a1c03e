/*
 * Turns a log-events response between JSON and LogEventsResponse with one pass over the object's
 * keys. The header is required in two ways: a JSON null throws while reading, and a missing key
 * throws after the object closes. Errors are kept as read, null included.
 */
package com.briridor.common.comms.data;

import com.briridor.common.comms.internal.ResponseHeader;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.internal.Util;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.List;

/**
 * Moshi adapter for LogEventsResponse. It reads and writes a JSON object with the keys
 * response_header (required, not JSON null) and event_error (optional; missing or null leaves the
 * errors null).
 */
public final class LogEventsResponseJsonAdapter extends JsonAdapter<LogEventsResponse> {

  public final JsonAdapter<ResponseHeader> headerAdapter;

  public final JsonAdapter<List<LogEventResponseItem>> errorsAdapter;

  public final JsonReader.Options options;

  public LogEventsResponseJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    // The order of these names sets the index that selectName returns: 0 the header, 1 the errors.
    this.options = JsonReader.Options.of("response_header", "event_error");
    this.headerAdapter = moshi.adapter(ResponseHeader.class, SetsKt.emptySet(), "header");
    // Built from a parameterized List type, so each element is decoded by Moshi's adapter for
    // LogEventResponseItem.
    this.errorsAdapter = moshi.adapter(Types.newParameterizedType(List.class, LogEventResponseItem.class), SetsKt.emptySet(), "errors");
  }

  @Override
  public String toString() {
    return "GeneratedJsonAdapter(LogEventsResponse)";
  }

  @Override
  public LogEventsResponse fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    reader.beginObject();
    ResponseHeader responseHeader = null;
    List<LogEventResponseItem> errors = null;
    while (reader.hasNext()) {
      switch (reader.selectName(options)) {
        case 0:
          responseHeader = headerAdapter.fromJson(reader);
          if (responseHeader == null) {
            // A JSON null fails at once with unexpectedNull, which is distinct from the
            // missingProperty error for an absent key.
            throw Util.unexpectedNull("header", "response_header", reader);
          }
          break;
        case 1:
          // No null check: a JSON null stores null. A repeated key keeps its last value, so a
          // later null replaces an earlier list.
          errors = errorsAdapter.fromJson(reader);
          break;
        // An unknown key returns -1, and both its name and its value are skipped.
        case -1:
          reader.skipName();
          reader.skipValue();
          break;
      }
    }
    reader.endObject();
    // Runs only after endObject, so it catches a header key that never appeared.
    if (responseHeader == null) {
      throw Util.missingProperty("header", "response_header", reader);
    }
    return new LogEventsResponse(responseHeader, errors);
  }

  @Override
  public void toJson(JsonWriter writer, LogEventsResponse value_) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    java.util.Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
    writer.name("response_header");
    headerAdapter.toJson(writer, value_.getHeader());
    // The event_error key is always written, whatever the errors value holds.
    writer.name("event_error");
    errorsAdapter.toJson(writer, value_.getErrors());
    writer.endObject();
  }
}
