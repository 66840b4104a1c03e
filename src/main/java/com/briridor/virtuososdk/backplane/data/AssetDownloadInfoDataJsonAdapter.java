/*
 * Reads and writes AssetDownloadInfoData as a JSON object with "total_downloads" and "downloads".
 * The constructor resolves an int adapter and a list adapter from Moshi; the list adapter handles
 * each element with whatever adapter Moshi supplies for AssetDownloadsPerDevice. fromJson collects
 * both keys in any order and skips other keys. It rejects the object if either key is null or
 * missing. toJson writes both keys in a fixed order.
 */
package com.briridor.virtuososdk.backplane.data;

import com.squareup.moshi.JsonDataException;

import kotlin.collections.SetsKt;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;

public final class AssetDownloadInfoDataJsonAdapter extends JsonAdapter<AssetDownloadInfoData> {
  /**
   * Index 0 is "total_downloads" and index 1 is "downloads"; fromJson branches on these indexes.
   */
  public final JsonReader.Options options;

  public final JsonAdapter<Integer> intAdapter;

  /**
   * Resolved for the parameterized type List<AssetDownloadsPerDevice>, so the element type is
   * carried into list reading and writing.
   */
  public final JsonAdapter<List<AssetDownloadsPerDevice>> downloadsAdapter;

  public AssetDownloadInfoDataJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options options = JsonReader.Options.of("total_downloads", "downloads");
    Intrinsics.checkNotNullExpressionValue(options, "of(\"total_downloads\", \"downloads\")");
    this.options = options;
    // Integer.TYPE is the primitive int, matching the int parameter of AssetDownloadInfoData.
    JsonAdapter<Integer> intAdapter = moshi.adapter(Integer.TYPE, SetsKt.emptySet(), "totalDownloads");
    Intrinsics.checkNotNullExpressionValue(intAdapter, "moshi.adapter(Int::class\u2026,\n      \"totalDownloads\")");
    this.intAdapter = intAdapter;
    JsonAdapter<List<AssetDownloadsPerDevice>> downloadsAdapter = moshi.adapter(Types.newParameterizedType(List.class, AssetDownloadsPerDevice.class), SetsKt.emptySet(), "downloads");
    Intrinsics.checkNotNullExpressionValue(downloadsAdapter, "moshi.adapter(Types.newP\u2026 emptySet(), \"downloads\")");
    this.downloadsAdapter = downloadsAdapter;
  }

  @Override
  public AssetDownloadInfoData fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    reader.beginObject();
    Integer totalDownloads = null;
    List<AssetDownloadsPerDevice> downloads = null;
    while (reader.hasNext()) {
      // -1 means the name is not in options.
      int selectName = reader.selectName(this.options);
      if (selectName != -1) {
        if (selectName == 0) {
          totalDownloads = this.intAdapter.fromJson(reader);
          if (totalDownloads == null) {
            // The error names both the property and its JSON key, here totalDownloads and
            // total_downloads.
            JsonDataException unexpectedNull = Util.unexpectedNull("totalDownloads", "total_downloads", reader);
            Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"totalDow\u2026total_downloads\", reader)");
            throw unexpectedNull;
          }
        } else if (selectName == 1) {
          downloads = this.downloadsAdapter.fromJson(reader);
          if (downloads == null) {
            JsonDataException unexpectedNull2 = Util.unexpectedNull("downloads", "downloads", reader);
            Intrinsics.checkNotNullExpressionValue(unexpectedNull2, "unexpectedNull(\"downloads\", \"downloads\", reader)");
            throw unexpectedNull2;
          }
        } else {
          continue;
        }
      } else {
        // Skipping the name and then its value leaves the reader at the next key. For example, an
        // unexpected "asset_id":"x" is passed over without error.
        reader.skipName();
        reader.skipValue();
      }
    }
    reader.endObject();
    // Absent keys are detected only after the whole object is consumed. total_downloads is checked
    // before downloads, so an object lacking both reports total_downloads.
    if (totalDownloads == null) {
      JsonDataException missing = Util.missingProperty("totalDownloads", "total_downloads", reader);
      Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(\"totalDo\u2026total_downloads\", reader)");
      throw missing;
    } else if (downloads != null) {
      // Unboxes the count into the int constructor parameter.
      return new AssetDownloadInfoData(totalDownloads.intValue(), downloads);
    } else {
      JsonDataException missing = Util.missingProperty("downloads", "downloads", reader);
      Intrinsics.checkNotNullExpressionValue(missing, "missingProperty(\"downloads\", \"downloads\", reader)");
      throw missing;
    }
  }

  @Override
  public void toJson(JsonWriter writer, AssetDownloadInfoData value_) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    // A null value throws NullPointerException; the adapter must be wrapped with nullSafe() to
    // write nullable values.
    Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
    writer.name("total_downloads");
    // The int is boxed for the Integer adapter.
    this.intAdapter.toJson(writer, value_.getTotalDownloads());
    writer.name("downloads");
    this.downloadsAdapter.toJson(writer, value_.getDownloads());
    writer.endObject();
  }

  @Override
  public String toString() {
    // Capacity 43 is the exact length of "GeneratedJsonAdapter(AssetDownloadInfoData)": 21 + 21 +
    // 1.
    StringBuilder sb = new StringBuilder(43);
    sb.append("GeneratedJsonAdapter(");
    sb.append("AssetDownloadInfoData");
    sb.append(')');
    String result = sb.toString();
    Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).\u2026builderAction).toString()");
    return result;
  }
}
