/*
 * Converts AssetData to and from a JSON object with the keys "asset", "uuid" and "timestamp",
 * using Moshi. The constructor builds a key table and gets the delegate adapters from the Moshi
 * instance once, and fromJson and toJson reuse them on every call. Reading accepts the keys in any
 * order and skips unknown keys. It throws JsonDataException when a known key holds null or a
 * required key is absent. Writing emits all three keys in a fixed order.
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

public final class AssetDataJsonAdapter extends JsonAdapter<AssetData> {
  /**
   * Key table matched by selectName. Each key's index (asset 0, uuid 1, timestamp 2) is what the
   * switch cases in fromJson depend on, so reordering the names here means reordering the cases
   * too.
   */
  public final JsonReader.Options options;

  /**
   * One adapter serves both string properties, asset and uuid.
   */
  public final JsonAdapter<String> stringAdapter;

  /**
   * Looked up for the primitive long type (Long.TYPE), matching the long timestamp that AssetData
   * is constructed with.
   */
  public final JsonAdapter<Long> longAdapter;

  public AssetDataJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options options = JsonReader.Options.of("asset", "uuid", "timestamp");
    Intrinsics.checkNotNullExpressionValue(options, "of(\"asset\", \"uuid\", \"timestamp\")");
    this.options = options;
    JsonAdapter<String> stringAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "asset");
    Intrinsics.checkNotNullExpressionValue(stringAdapter, "moshi.adapter(String::cl\u2026mptySet(),\n      \"asset\")");
    this.stringAdapter = stringAdapter;
    JsonAdapter<Long> longAdapter = moshi.adapter(Long.TYPE, SetsKt.emptySet(), "timestamp");
    Intrinsics.checkNotNullExpressionValue(longAdapter, "moshi.adapter(Long::clas\u2026Set(),\n      \"timestamp\")");
    this.longAdapter = longAdapter;
  }

  @Override
  public AssetData fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    // The next token must be the start of an object; otherwise the reader throws before any field
    // is read.
    reader.beginObject();
    // These locals stay null until their key is read. That is how the checks after the loop tell
    // an absent key from a present one.
    String asset = null;
    String uuid = null;
    Long timestamp = null;
    while (reader.hasNext()) {
      // selectName yields the key's index in options, or -1 for a name not in it.
      switch (reader.selectName(this.options)) {
        // For an unknown key, both the name and the value are skipped so the reader stays aligned
        // on the next name. For example, in {"asset":"a","extra":[1,2],"uuid":"u","timestamp":5}
        // the whole "extra" array is passed over.
        case -1:
          reader.skipName();
          reader.skipValue();
          break;
        case 0:
          // A repeated key overwrites the earlier value, so the last occurrence wins.
          asset = this.stringAdapter.fromJson(reader);
          // An explicit JSON null for a key that is present fails here, with a different error
          // from the missing-key checks below.
          if (asset == null) {
            JsonDataException unexpectedNull = Util.unexpectedNull("asset", "asset", reader);
            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"asset\", \u2026set\",\n            reader)");
            throw unexpectedNull;
          }
          break;
        case 1:
          uuid = this.stringAdapter.fromJson(reader);
          if (uuid == null) {
            JsonDataException unexpectedNull2 = Util.unexpectedNull("uuid", "uuid", reader);
            Intrinsics.checkNotNullExpressionValue(unexpectedNull2, "unexpectedNull(\"uuid\", \"uuid\",\n            reader)");
            throw unexpectedNull2;
          }
          break;
        case 2:
          timestamp = this.longAdapter.fromJson(reader);
          if (timestamp == null) {
            JsonDataException unexpectedNull3 = Util.unexpectedNull("timestamp", "timestamp", reader);
            Intrinsics.checkNotNullExpressionValue(unexpectedNull3, "unexpectedNull(\"timestam\u2026     \"timestamp\", reader)");
            throw unexpectedNull3;
          }
          break;
      }
    }
    // The closing brace is consumed before the presence checks. When several keys are absent, only
    // the first in the order asset, uuid, timestamp is reported.
    reader.endObject();
    if (asset == null) {
      JsonDataException missing = Util.missingProperty("asset", "asset", reader);
      Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(\"asset\", \"asset\", reader)");
      throw missing;
    } else if (uuid == null) {
      JsonDataException missing = Util.missingProperty("uuid", "uuid", reader);
      Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(\"uuid\", \"uuid\", reader)");
      throw missing;
    } else if (timestamp != null) {
      // Unboxes the timestamp into the long parameter of AssetData.
      return new AssetData(asset, uuid, timestamp.longValue());
    } else {
      JsonDataException missing = Util.missingProperty("timestamp", "timestamp", reader);
      Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(\"timestamp\", \"timestamp\", reader)");
      throw missing;
    }
  }

  @Override
  public void toJson(JsonWriter writer, AssetData value_) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    // A null value throws NullPointerException; nullable values require wrapping this adapter with
    // nullSafe().
    Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
    // Keys are always written as asset, uuid, timestamp, whatever order they had when read.
    writer.beginObject();
    writer.name("asset");
    this.stringAdapter.toJson(writer, value_.getAsset());
    writer.name("uuid");
    this.stringAdapter.toJson(writer, value_.getUuid());
    writer.name("timestamp");
    this.longAdapter.toJson(writer, value_.getTimestamp());
    writer.endObject();
  }

  @Override
  public String toString() {
    // Capacity 31 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(", 9
    // for "AssetData" and 1 for ")".
    StringBuilder sb = new StringBuilder(31);
    sb.append("GeneratedJsonAdapter(");
    sb.append("AssetData");
    sb.append(')');
    String result = sb.toString();
    Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).\u2026builderAction).toString()");
    return result;
  }
}
