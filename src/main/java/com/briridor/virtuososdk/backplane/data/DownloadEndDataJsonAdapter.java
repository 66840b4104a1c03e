/*
 * Reads and writes DownloadEndData as a JSON object with the string keys "asset", "uuid" and
 * "reason". A single string adapter, resolved once in the constructor, serves all three keys in
 * both directions. fromJson accepts the keys in any order and skips unknown ones. It throws
 * JsonDataException for a null value or for any key still missing after the object closes. toJson
 * writes the keys in a fixed order.
 */
package com.briridor.virtuososdk.backplane.data;

import com.squareup.moshi.JsonDataException;

import kotlin.collections.SetsKt;

import java.io.IOException;
import java.util.Objects;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadEndDataJsonAdapter extends JsonAdapter<DownloadEndData> {
  /**
   * Indexes: asset 0, uuid 1, reason 2, matching the branches in fromJson.
   */
  public final JsonReader.Options options;

  /**
   * The "asset" name given when resolving this adapter does not restrict it; uuid and reason use
   * it too.
   */
  public final JsonAdapter<String> stringAdapter;

  public DownloadEndDataJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options options = JsonReader.Options.of("asset", "uuid", "reason");
    Intrinsics.checkNotNullExpressionValue(options, "of(\"asset\", \"uuid\", \"reason\")");
    this.options = options;
    JsonAdapter<String> stringAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "asset");
    Intrinsics.checkNotNullExpressionValue(stringAdapter, "moshi.adapter(String::cl\u2026mptySet(),\n      \"asset\")");
    this.stringAdapter = stringAdapter;
  }

  @Override
  public DownloadEndData fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    // The next token must be the start of an object; otherwise the reader throws.
    reader.beginObject();
    String asset = null;
    String uuid = null;
    String reason = null;
    while (reader.hasNext()) {
      int selectName = reader.selectName(this.options);
      if (selectName != -1) {
        if (selectName == 0) {
          asset = this.stringAdapter.fromJson(reader);
          if (asset == null) {
            JsonDataException unexpectedNull = Util.unexpectedNull("asset", "asset", reader);
            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"asset\", \u2026set\",\n            reader)");
            throw unexpectedNull;
          }
        } else if (selectName == 1) {
          uuid = this.stringAdapter.fromJson(reader);
          if (uuid == null) {
            JsonDataException unexpectedNull2 = Util.unexpectedNull("uuid", "uuid", reader);
            Intrinsics.checkNotNullExpressionValue(unexpectedNull2, "unexpectedNull(\"uuid\", \"uuid\",\n            reader)");
            throw unexpectedNull2;
          }
        } else if (selectName == 2 && (reason = this.stringAdapter.fromJson(reader)) == null) {
          JsonDataException unexpectedNull3 = Util.unexpectedNull("reason", "reason", reader);
          Intrinsics.checkNotNullExpressionValue(unexpectedNull3, "unexpectedNull(\"reason\",\u2026        \"reason\", reader)");
          throw unexpectedNull3;
        }
      } else {
        // The unknown name and its whole value are skipped, keeping the reader aligned on the next
        // key.
        reader.skipName();
        reader.skipValue();
      }
    }
    reader.endObject();
    // Checked in the order asset, uuid, reason, so when several keys are absent only the first one
    // is reported.
    if (asset == null) {
      JsonDataException missing = Util.missingProperty("asset", "asset", reader);
      Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(\"asset\", \"asset\", reader)");
      throw missing;
    } else if (uuid == null) {
      JsonDataException missing = Util.missingProperty("uuid", "uuid", reader);
      Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(\"uuid\", \"uuid\", reader)");
      throw missing;
    } else if (reason != null) {
      return new DownloadEndData(asset, uuid, reason);
    } else {
      JsonDataException missing = Util.missingProperty("reason", "reason", reader);
      Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(\"reason\", \"reason\", reader)");
      throw missing;
    }
  }

  @Override
  public void toJson(JsonWriter writer, DownloadEndData value_) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    // A null value throws NullPointerException; the adapter must be wrapped with nullSafe() to
    // write nullable values.
    Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
    // The output order is always asset, uuid, reason, whatever order the keys had when read.
    writer.beginObject();
    writer.name("asset");
    this.stringAdapter.toJson(writer, value_.getAsset());
    writer.name("uuid");
    this.stringAdapter.toJson(writer, value_.getUuid());
    writer.name("reason");
    this.stringAdapter.toJson(writer, value_.getReason());
    writer.endObject();
  }

  @Override
  public String toString() {
    // Capacity 37 is the exact length of "GeneratedJsonAdapter(DownloadEndData)": 21 + 15 + 1.
    StringBuilder sb = new StringBuilder(37);
    sb.append("GeneratedJsonAdapter(");
    sb.append("DownloadEndData");
    sb.append(')');
    String result = sb.toString();
    Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).\u2026builderAction).toString()");
    return result;
  }
}
