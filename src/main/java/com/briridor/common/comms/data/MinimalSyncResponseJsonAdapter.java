/*
 * Converts a MinimalSyncResponse to and from a JSON object with the keys response_header,
 * device_information and remote_wipe, using Moshi. The constructor gets one delegate adapter per
 * property from the supplied Moshi and builds the name table. fromJson and toJson then use only
 * these final fields, so one instance can be reused across calls. Reading requires the header and
 * the device information and treats remote_wipe as optional, while writing emits all three names
 * in a fixed order.
 */
package com.briridor.common.comms.data;

import com.briridor.common.comms.internal.ResponseDeviceInfo;
import com.briridor.common.comms.internal.ResponseHeader;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

public final class MinimalSyncResponseJsonAdapter extends JsonAdapter<MinimalSyncResponse> {

  public final JsonAdapter<ResponseDeviceInfo> deviceInfoAdapter;

  public final JsonAdapter<Boolean> remoteWipeAdapter;

  public final JsonAdapter<ResponseHeader> headerAdapter;

  /**
   * Name table matched by selectName in fromJson; its order fixes the case numbers there, so
   * adding or reordering keys means updating the switch to match.
   */
  public final JsonReader.Options options;

  public MinimalSyncResponseJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options options = JsonReader.Options.of("response_header", "device_information", "remote_wipe");
    Intrinsics.checkNotNullExpressionValue(options, "of(\"response_header\",\n  \u2026ormation\", \"remote_wipe\")");
    this.options = options;
    JsonAdapter<ResponseHeader> headerAdapter = moshi.adapter(ResponseHeader.class, SetsKt.emptySet(), "header");
    Intrinsics.checkNotNullExpressionValue(headerAdapter, "moshi.adapter(ResponseHe\u2026va, emptySet(), \"header\")");
    this.headerAdapter = headerAdapter;
    JsonAdapter<ResponseDeviceInfo> deviceInfoAdapter = moshi.adapter(ResponseDeviceInfo.class, SetsKt.emptySet(), "deviceInfo");
    Intrinsics.checkNotNullExpressionValue(deviceInfoAdapter, "moshi.adapter(ResponseDe\u2026emptySet(), \"deviceInfo\")");
    this.deviceInfoAdapter = deviceInfoAdapter;
    // Boxed Boolean, so remote_wipe may be null or absent when read.
    JsonAdapter<Boolean> remoteWipeAdapter = moshi.adapter(Boolean.class, SetsKt.emptySet(), "remoteWipe");
    Intrinsics.checkNotNullExpressionValue(remoteWipeAdapter, "moshi.adapter(Boolean::c\u2026emptySet(), \"remoteWipe\")");
    this.remoteWipeAdapter = remoteWipeAdapter;
  }

  @Override
  public String toString() {
    // The capacity 41 is the exact length of the result: 21 characters for the prefix, 19 for the
    // class name and 1 for the closing parenthesis.
    StringBuilder sb = new StringBuilder(41);
    sb.append("GeneratedJsonAdapter(");
    sb.append("MinimalSyncResponse");
    sb.append(')');
    String result = sb.toString();
    Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).…builderAction).toString()");
    return result;
  }

  @Override
  public MinimalSyncResponse fromJson(JsonReader reader) {
    try {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      ResponseHeader responseHeader = null;
      ResponseDeviceInfo deviceInfo = null;
      Boolean remoteWipe = null;
      // Keys may come in any order, and if a key repeats, its last value wins.
      while (reader.hasNext()) {
        switch (reader.selectName(options)) {
          case 0:
            responseHeader = headerAdapter.fromJson(reader);
            // An explicit JSON null for a required object is rejected at once, before the
            // remaining keys are read.
            if (responseHeader == null) {
              JsonDataException unexpectedNullHeader = Util.unexpectedNull("header_", "response_header", reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNullHeader, "unexpectedNull(\"header_\"\u2026response_header\", reader)");
              throw unexpectedNullHeader;
            }
            break;
          case 1:
            deviceInfo = deviceInfoAdapter.fromJson(reader);
            if (deviceInfo == null) {
              JsonDataException unexpectedNullDeviceInfo = Util.unexpectedNull("deviceInfo", "device_information", reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNullDeviceInfo, "unexpectedNull(\"deviceIn\u2026ice_information\", reader)");
              throw unexpectedNullDeviceInfo;
            }
            break;
          case 2:
            remoteWipe = remoteWipeAdapter.fromJson(reader);
            break;
          // An unrecognised key is still pending after selectName, so its name and then its value
          // are skipped to keep the reader aligned on the next key.
          case -1:
            reader.skipName();
            reader.skipValue();
            break;
        }
      }
      reader.endObject();
      // Absence can only be judged after endObject, because keys can arrive in any order. The
      // header is checked before the device information, so a body missing both reports the
      // header.
      if (responseHeader == null) {
        JsonDataException missingHeader = Util.missingProperty("header_", "response_header", reader);
        Intrinsics.checkNotNullExpressionValue(missingHeader, "missingProperty(\"header_\u2026response_header\", reader)");
        throw missingHeader;
      } else if (deviceInfo == null) {
        JsonDataException missingDeviceInfo = Util.missingProperty("deviceInfo", "device_information",
            reader);
        Intrinsics.checkNotNullExpressionValue(missingDeviceInfo, "missingProperty(\"deviceI\u2026ion\",\n            reader)");
        throw missingDeviceInfo;
      } else {
        // remoteWipe stays null when its key was absent or given as null.
        return new MinimalSyncResponse(responseHeader, deviceInfo, remoteWipe);
      }
    } catch (Throwable thrown) {
      // Any exception, including IOException from the reader, leaves unchanged through
      // sneakyThrow, because fromJson declares no checked exception.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void toJson(JsonWriter writer, MinimalSyncResponse value_) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      // A null value is refused; callers that must write null need the nullSafe wrapper.
      java.util.Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
      // Names are written in this fixed order, whatever order they were read in.
      writer.beginObject();
      writer.name("response_header");
      headerAdapter.toJson(writer, value_.getHeader());
      writer.name("device_information");
      deviceInfoAdapter.toJson(writer, value_.getDeviceInfo());
      writer.name("remote_wipe");
      remoteWipeAdapter.toJson(writer, value_.getRemoteWipe());
      writer.endObject();
  }

  // Rethrows any exception, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
