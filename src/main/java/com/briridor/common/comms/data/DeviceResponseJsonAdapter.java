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
import java.util.List;

/**
 * Moshi adapter for DeviceResponse. It reads and writes a JSON object with the keys
 * response_header, devices and device_information, all required and none may be JSON null.
 */
public final class DeviceResponseJsonAdapter extends JsonAdapter<DeviceResponse> {

  public final JsonAdapter<ResponseDeviceInfo> deviceInfoAdapter;

  public final JsonAdapter<ResponseHeader> headerAdapter;

  public final JsonAdapter<List<ResponseDeviceInfo>> devicesAdapter;

  public final JsonReader.Options options;

  public DeviceResponseJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    // The order of these names sets the index that selectName returns: 0 the header, 1 the device
    // list and 2 the device info.
    JsonReader.Options options = JsonReader.Options.of("response_header", "devices", "device_information");
    this.options = options;
    JsonAdapter<ResponseHeader> headerAdapter = moshi.adapter(ResponseHeader.class, SetsKt.emptySet(), "header");
    Intrinsics.checkNotNullExpressionValue(headerAdapter, "moshi.adapter(ResponseHe\u2026va, emptySet(), \"header\")");
    this.headerAdapter = headerAdapter;
    JsonAdapter<ResponseDeviceInfo> deviceInfoAdapter = moshi.adapter(ResponseDeviceInfo.class, SetsKt.emptySet(), "deviceInfo");
    Intrinsics.checkNotNullExpressionValue(deviceInfoAdapter, "moshi.adapter(ResponseDe\u2026emptySet(), \"deviceInfo\")");
    this.deviceInfoAdapter = deviceInfoAdapter;
    this.devicesAdapter = moshi.adapter(com.squareup.moshi.Types.newParameterizedType(List.class, ResponseDeviceInfo.class), SetsKt.emptySet(), "devices");
  }

  @Override
  public String toString() {
    // 36 = 21 characters for "GeneratedJsonAdapter(", 14 for the class name and 1 for ")".
    StringBuilder sb = new StringBuilder(36);
    sb.append("GeneratedJsonAdapter(");
    sb.append("DeviceResponse");
    sb.append(')');
    String result = sb.toString();
    Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).\u2026builderAction).toString()");
    return result;
  }

  @Override
  public DeviceResponse fromJson(JsonReader reader) {
    try {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      ResponseHeader responseHeader = null;
      List<ResponseDeviceInfo> devices = null;
      ResponseDeviceInfo deviceInfo = null;
      // A key that appears twice keeps its last value. Unknown keys return -1, and both the name
      // and the value are skipped.
      while (reader.hasNext()) {
        switch (reader.selectName(options)) {
          case 0:
            responseHeader = headerAdapter.fromJson(reader);
            if (responseHeader == null) {
              JsonDataException unexpectedNullHeader = Util.unexpectedNull("header", "response_header", reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNullHeader, "unexpectedNull(\"header\",\u2026response_header\", reader)");
              throw unexpectedNullHeader;
            }
            break;
          case 1:
            devices = devicesAdapter.fromJson(reader);
            if (devices == null) {
              throw Util.unexpectedNull("devices", "devices", reader);
            }
            break;
          case 2:
            deviceInfo = deviceInfoAdapter.fromJson(reader);
            if (deviceInfo == null) {
              JsonDataException unexpectedNullDeviceInfo = Util.unexpectedNull("deviceInfo", "device_information", reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNullDeviceInfo, "unexpectedNull(\"deviceIn\u2026ice_information\", reader)");
              throw unexpectedNullDeviceInfo;
            }
            break;
          case -1:
            reader.skipName();
            reader.skipValue();
            break;
        }
      }
      reader.endObject();
      // The header is checked first, then the device list, then the device info.
      if (responseHeader == null) {
        JsonDataException missingHeader = Util.missingProperty("header", "response_header", reader);
        Intrinsics.checkNotNullExpressionValue(missingHeader, "missingProperty(\"header\",\u2026response_header\", reader)");
        throw missingHeader;
      } else if (devices == null) {
        throw Util.missingProperty("devices", "devices", reader);
      } else if (deviceInfo == null) {
        JsonDataException missingDeviceInfo = Util.missingProperty("deviceInfo", "device_information", reader);
        Intrinsics.checkNotNullExpressionValue(missingDeviceInfo, "missingProperty(\"deviceI\u2026ion\",\n            reader)");
        throw missingDeviceInfo;
      } else {
        return new DeviceResponse(responseHeader, devices, deviceInfo);
      }
    } catch (Throwable thrown) {
      // fromJson declares no checked exceptions, so IOException and JsonDataException are rethrown
      // as they are, without wrapping.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void toJson(JsonWriter writer, DeviceResponse value_) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      java.util.Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
      writer.beginObject();
      writer.name("response_header");
      headerAdapter.toJson(writer, value_.getHeader());
      writer.name("devices");
      devicesAdapter.toJson(writer, value_.getDevices());
      writer.name("device_information");
      deviceInfoAdapter.toJson(writer, value_.getDeviceInfo());
      writer.endObject();
  }

  // Rethrows any exception, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
