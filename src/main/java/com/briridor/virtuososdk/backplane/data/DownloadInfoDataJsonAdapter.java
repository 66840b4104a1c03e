/*
 * Converts a JSON object with the keys "total_downloads" and "downloads" into a DownloadInfoData,
 * and writes one back out with the same two keys. The constructor fixes the key list once and
 * resolves one child adapter per field from the given Moshi instance. fromJson matches each key
 * against that list, stores the decoded value, skips anything unknown, and checks that both values
 * arrived only after the closing brace. toJson needs a non-null value and writes both keys in a
 * fixed order.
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

/**
 * Json adapter for [DownloadInfoData].
 */
public final class DownloadInfoDataJsonAdapter extends JsonAdapter<DownloadInfoData> {
    /**
     * Key table whose order fromJson relies on: index 0 is "total_downloads" and index 1 is
     * "downloads", so reordering these names changes which field each value lands in.
     */
    public final JsonReader.Options options;

    public final JsonAdapter<Integer> totalDownloadsAdapter;

    public final JsonAdapter<List<DownloadsPerDevice>> downloadsAdapter;

    public DownloadInfoDataJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        JsonReader.Options options = JsonReader.Options.of("total_downloads", "downloads");
        Intrinsics.checkNotNullExpressionValue(options, "of(\"total_downloads\", \"downloads\")");
        this.options = options;
        JsonAdapter<Integer> totalDownloadsAdapter = moshi.adapter(int.class, SetsKt.emptySet(), "totalDownloads");
        Intrinsics.checkNotNullExpressionValue(totalDownloadsAdapter, "moshi.adapter(Int::class…,\n      \"totalDownloads\")");
        this.totalDownloadsAdapter = totalDownloadsAdapter;
        // Built as a parameterized List<DownloadsPerDevice> type, so the element type is known at
        // runtime and each array element is decoded as a DownloadsPerDevice.
        JsonAdapter downloadsAdapter = moshi.adapter(Types.newParameterizedType(List.class, DownloadsPerDevice.class), SetsKt.emptySet(), "downloads");
        Intrinsics.checkNotNullExpressionValue(downloadsAdapter, "moshi.adapter(Types.newP… emptySet(), \"downloads\")");
        this.downloadsAdapter = downloadsAdapter;
    }

    @Override
    public DownloadInfoData fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        // The boxed locals start as null, so null means the key has not been seen yet; a repeated
        // key simply overwrites the earlier value.
        Integer totalDownloads = null;
        List<DownloadsPerDevice> downloads = null;
        while (reader.hasNext()) {
            int selectName = reader.selectName(this.options);
            // selectName gives the index of the matched option or -1 for an unknown name; the -1
            // branch consumes both the name and its value, which leaves the reader on the next
            // key.
            if (selectName != -1) {
                if (selectName != 0) {
                    if (selectName != 1) {
                        continue;
                    }
                    downloads = this.downloadsAdapter.fromJson(reader);
                    // A key that is present but decodes to null is rejected at once with
                    // unexpectedNull, which names both the Java property and the JSON key, instead
                    // of being treated as absent.
                    if (downloads == null) {
                        JsonDataException unexpectedNull = Util.unexpectedNull("downloads", "downloads", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"downloads\", \"downloads\", reader)");
                        throw unexpectedNull;
                    }
                    continue;
                }
                totalDownloads = this.totalDownloadsAdapter.fromJson(reader);
                if (totalDownloads == null) {
                    JsonDataException unexpectedNull = Util.unexpectedNull("totalDownloads", "total_downloads", reader);
                    Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"totalDow…total_downloads\", reader)");
                    throw unexpectedNull;
                }
                continue;
            }
            else {
                reader.skipName();
                reader.skipValue();
            }
        }
        // Presence is checked only after the whole object is consumed, so key order in the input
        // does not matter; if both keys are missing, the total_downloads error is the one
        // reported.
        reader.endObject();
        if (totalDownloads == null) {
            JsonDataException missingProperty = Util.missingProperty("totalDownloads", "total_downloads", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"totalDo…total_downloads\", reader)");
            throw missingProperty;
        }
        final int intValue = totalDownloads;
        if (downloads == null) {
            JsonDataException missingProperty = Util.missingProperty("downloads", "downloads", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"downloads\", \"downloads\", reader)");
            throw missingProperty;
        }
        return new DownloadInfoData(intValue, downloads);
    }

    @Override
    public void toJson(JsonWriter writer, DownloadInfoData value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null value throws NullPointerException instead of being written as JSON null.
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("total_downloads");
        this.totalDownloadsAdapter.toJson(writer, value_.getTotalDownloads());
        writer.name("downloads");
        this.downloadsAdapter.toJson(writer, value_.getDownloads());
        writer.endObject();
    }

    @Override
    public String toString() {
        // Capacity 38 is the exact output length: 21 characters for "GeneratedJsonAdapter(", 16
        // for "DownloadInfoData" and 1 for the closing parenthesis.
        final StringBuilder sb = new StringBuilder(38);
        sb.append("GeneratedJsonAdapter(");
        sb.append("DownloadInfoData");
        sb.append(')');
        final String string = sb.toString();
        Intrinsics.checkNotNullExpressionValue(string, "StringBuilder(capacity).\u2026builderAction).toString()");
        return string;
    }
}
