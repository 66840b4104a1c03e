/*
 * Reads a JSON object with a "device" string and a "total_downloads" integer into a
 * DownloadsPerDevice, and writes one back with the same keys. The constructor fixes the key table
 * and resolves a String adapter and an int adapter from the given Moshi instance. fromJson matches
 * keys against the table, stores each decoded value and skips unknown keys, then checks after the
 * closing brace that both were present. toJson needs a non-null value and always writes both keys.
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

/**
 * Json adapter for [DownloadsPerDevice].
 */
public final class DownloadsPerDeviceJsonAdapter extends JsonAdapter<DownloadsPerDevice> {
    /**
     * Index 0 is "device" and index 1 is "total_downloads"; the branches in fromJson assume this
     * order.
     */
    public final JsonReader.Options options;

    public final JsonAdapter<String> deviceAdapter;

    public final JsonAdapter<Integer> totalDownloadsAdapter;

    public DownloadsPerDeviceJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        final JsonReader.Options options = JsonReader.Options.of("device", "total_downloads");
        Intrinsics.checkNotNullExpressionValue(options, "of(\"device\", \"total_downloads\")");
        this.options = options;
        final JsonAdapter<String> deviceAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "device");
        Intrinsics.checkNotNullExpressionValue(deviceAdapter, "moshi.adapter(String::cl…ptySet(),\n      \"device\")");
        this.deviceAdapter = deviceAdapter;
        // Requested for primitive int, so the stored count itself cannot express absence; the
        // boxed local in fromJson tracks absence instead.
        final JsonAdapter<Integer> totalDownloadsAdapter = moshi.adapter(int.class, SetsKt.emptySet(), "totalDownloads");
        Intrinsics.checkNotNullExpressionValue(totalDownloadsAdapter, "moshi.adapter(Int::class…,\n      \"totalDownloads\")");
        this.totalDownloadsAdapter = totalDownloadsAdapter;
    }

    @Override
    public DownloadsPerDevice fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        String device = null;
        // null means the key has not been seen yet; a key seen twice keeps its last value.
        Integer totalDownloads = null;
        while (reader.hasNext()) {
            final int selectName = reader.selectName(this.options);
            if (selectName != -1) {
                if (selectName != 0) {
                    if (selectName != 1) {
                        continue;
                    }
                    // A null result means the key held JSON null, which is rejected here rather
                    // than treated as missing.
                    totalDownloads = this.totalDownloadsAdapter.fromJson(reader);
                    if (totalDownloads == null) {
                        final JsonDataException unexpectedNull = Util.unexpectedNull("totalDownloads", "total_downloads", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"totalDow…total_downloads\", reader)");
                        throw unexpectedNull;
                    }
                    continue;
                }
                else {
                    device = this.deviceAdapter.fromJson(reader);
                    if (device == null) {
                        final JsonDataException unexpectedNull = Util.unexpectedNull("device", "device", reader);
                        Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"device\",…        \"device\", reader)");
                        throw unexpectedNull;
                    }
                    continue;
                }
            }
            else {
                // Unknown keys are skipped with their values; for example,
                // {"device":"x","extra":1,"total_downloads":2} yields device "x" with 2 downloads.
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        // For an empty object both checks would fail, and the device error is thrown first.
        if (device == null) {
            final JsonDataException missingProperty = Util.missingProperty("device", "device", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"device\", \"device\", reader)");
            throw missingProperty;
        }
        if (totalDownloads == null) {
            final JsonDataException missingProperty = Util.missingProperty("totalDownloads", "total_downloads", reader);
            Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"totalDo…total_downloads\", reader)");
            throw missingProperty;
        }
        // totalDownloads is unboxed only after its null check has passed.
        return new DownloadsPerDevice(device, totalDownloads);
    }

    @Override
    public void toJson(JsonWriter writer, DownloadsPerDevice value_) throws IOException {
        Intrinsics.checkNotNullParameter(writer, "writer");
        // A null value throws instead of producing JSON null.
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
        writer.beginObject();
        writer.name("device");
        this.deviceAdapter.toJson(writer, value_.getDevice());
        writer.name("total_downloads");
        this.totalDownloadsAdapter.toJson(writer, value_.getTotalDownloads());
        writer.endObject();
    }

    @Override
    public String toString() {
        // 40 = 21 for "GeneratedJsonAdapter(" + 18 for "DownloadsPerDevice" + 1 for ")".
        final StringBuilder sb = new StringBuilder(40);
        sb.append("GeneratedJsonAdapter(");
        sb.append("DownloadsPerDevice");
        sb.append(')');
        final String string = sb.toString();
        Intrinsics.checkNotNullExpressionValue(string, "StringBuilder(capacity).\u2026builderAction).toString()");
        return string;
    }
}
