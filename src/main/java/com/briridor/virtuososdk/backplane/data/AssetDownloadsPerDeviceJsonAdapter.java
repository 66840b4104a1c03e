/*
 * Reads and writes AssetDownloadsPerDevice as a JSON object with one string key and three integer
 * keys. One string adapter and one int adapter are resolved in the constructor, and the int
 * adapter is shared by all three counts. fromJson accepts the keys in any order and skips unknown
 * names. After the object is closed, it rejects any of the four that is null or absent. toJson
 * always writes all four keys in the order of the options table.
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

public final class AssetDownloadsPerDeviceJsonAdapter extends JsonAdapter<AssetDownloadsPerDevice> {
  /**
   * Indexes: device 0, total_downloads 1, current_downloads 2, pending_downloads 3. The branches
   * in fromJson depend on this order.
   */
  public final JsonReader.Options options;

  public final JsonAdapter<String> stringAdapter;

  /**
   * Shared by total, current and pending counts; the "totalDownloads" name used when resolving it
   * does not limit it to that field.
   */
  public final JsonAdapter<Integer> intAdapter;

  public AssetDownloadsPerDeviceJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options options = JsonReader.Options.of("device", "total_downloads", "current_downloads", "pending_downloads");
    Intrinsics.checkNotNullExpressionValue(options, "of(\"device\", \"total_down\u2026ds\", \"pending_downloads\")");
    this.options = options;
    JsonAdapter<String> stringAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "device");
    Intrinsics.checkNotNullExpressionValue(stringAdapter, "moshi.adapter(String::cl\u2026ptySet(),\n      \"device\")");
    this.stringAdapter = stringAdapter;
    JsonAdapter<Integer> intAdapter = moshi.adapter(Integer.TYPE, SetsKt.emptySet(), "totalDownloads");
    Intrinsics.checkNotNullExpressionValue(intAdapter, "moshi.adapter(Int::class\u2026,\n      \"totalDownloads\")");
    this.intAdapter = intAdapter;
  }

  @Override
  public AssetDownloadsPerDevice fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    reader.beginObject();
    // The Integer locals stay null until read, which lets the checks after the loop detect absent
    // keys.
    String device = null;
    Integer totalDownloads = null;
    Integer currentDownloads = null;
    Integer pendingDownloads = null;
    while (reader.hasNext()) {
      int selectName = reader.selectName(this.options);
      // The nested inequality tests run in reverse: index 3 is handled in the innermost branch and
      // index 0 in the outermost else at the bottom.
      if (selectName != -1) {
        if (selectName != 0) {
          if (selectName != 1) {
            if (selectName != 2) {
              if (selectName != 3) {
                continue;
              } else {
                pendingDownloads = this.intAdapter.fromJson(reader);
                if (pendingDownloads == null) {
                  // The error reports the property as "pendingDownloadsC" next to the key
                  // "pending_downloads", the same label that toString uses.
                  JsonDataException unexpectedNull = Util.unexpectedNull("pendingDownloadsC", "pending_downloads", reader);
                  Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"pendingD\u2026nding_downloads\", reader)");
                  throw unexpectedNull;
                }
              }
            } else {
              currentDownloads = this.intAdapter.fromJson(reader);
              if (currentDownloads == null) {
                // This error, like the missing-property error below, uses the label
                // "currDownloads" for the current_downloads key.
                JsonDataException unexpectedNull2 = Util.unexpectedNull("currDownloads", "current_downloads", reader);
                Intrinsics.checkNotNullExpressionValue(unexpectedNull2, "unexpectedNull(\"currDown\u2026rrent_downloads\", reader)");
                throw unexpectedNull2;
              }
            }
          } else {
            totalDownloads = this.intAdapter.fromJson(reader);
            if (totalDownloads == null) {
              JsonDataException unexpectedNull3 = Util.unexpectedNull("totalDownloads", "total_downloads", reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNull3, "unexpectedNull(\"totalDow\u2026total_downloads\", reader)");
              throw unexpectedNull3;
            }
          }
        } else {
          device = this.stringAdapter.fromJson(reader);
          if (device == null) {
            JsonDataException unexpectedNull4 = Util.unexpectedNull("device", "device", reader);
            Intrinsics.checkNotNullExpressionValue(unexpectedNull4, "unexpectedNull(\"device\",\u2026        \"device\", reader)");
            throw unexpectedNull4;
          }
        }
      } else {
        // Unknown keys are consumed name and value together, so extra fields in the object never
        // cause a failure.
        reader.skipName();
        reader.skipValue();
      }
    }
    reader.endObject();
    // Checked in the order device, total, current, pending. For example,
    // {"device":"d","total_downloads":1} fails on current_downloads, not on pending_downloads.
    if (device == null) {
      JsonDataException missing = Util.missingProperty("device", "device", reader);
      Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(\"device\", \"device\", reader)");
      throw missing;
    } else if (totalDownloads == null) {
      JsonDataException missing = Util.missingProperty("totalDownloads", "total_downloads", reader);
      Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(\"totalDo\u2026total_downloads\", reader)");
      throw missing;
    } else if (currentDownloads == null) {
      JsonDataException missing = Util.missingProperty("currDownloads", "current_downloads", reader);
      Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(\"currDow\u2026rrent_downloads\", reader)");
      throw missing;
    } else if (pendingDownloads != null) {
      // All three counts are unboxed to int only after every null check has passed.
      return new AssetDownloadsPerDevice(device, totalDownloads.intValue(), currentDownloads.intValue(), pendingDownloads.intValue());
    } else {
      JsonDataException missing = Util.missingProperty("pendingDownloadsC", "pending_downloads", reader);
      Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(\"pending\u2026nding_downloads\", reader)");
      throw missing;
    }
  }

  @Override
  public void toJson(JsonWriter writer, AssetDownloadsPerDevice value_) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    // A null value throws NullPointerException; the adapter must be wrapped with nullSafe() for
    // nullable values.
    Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
    // For device "d" with counts 1, 0, 2 this writes
    // {"device":"d","total_downloads":1,"current_downloads":0,"pending_downloads":2}.
    writer.beginObject();
    writer.name("device");
    this.stringAdapter.toJson(writer, value_.getDevice());
    writer.name("total_downloads");
    this.intAdapter.toJson(writer, value_.getTotalDownloads());
    writer.name("current_downloads");
    this.intAdapter.toJson(writer, value_.getCurrentDownloads());
    writer.name("pending_downloads");
    this.intAdapter.toJson(writer, value_.getPendingDownloads());
    writer.endObject();
  }

  @Override
  public String toString() {
    // Capacity 45 is the exact length of the result: 21 for "GeneratedJsonAdapter(", 23 for
    // "AssetDownloadsPerDevice" and 1 for ")".
    StringBuilder sb = new StringBuilder(45);
    sb.append("GeneratedJsonAdapter(");
    sb.append("AssetDownloadsPerDevice");
    sb.append(')');
    String result = sb.toString();
    Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).\u2026builderAction).toString()");
    return result;
  }
}
