/*
 * Converts a RegisterPushRequestPayload to and from a JSON object holding push_registration and
 * request_header, using Moshi. The constructor resolves one delegate adapter for
 * PushRegistrationData and one for a String-to-Object map, and fromJson and toJson work only
 * through these and the name table. On reading, push_registration is required and becomes the
 * constructor argument. request_header is optional and, when present, replaces the payload map set
 * at construction. On writing, both keys are emitted from the object's getters.
 */
package com.briridor.common.comms.data;

import com.briridor.common.comms.PushRegistrationData;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.internal.Util;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.Map;

public final class RegisterPushRequestPayloadJsonAdapter extends JsonAdapter<RegisterPushRequestPayload> {

  public final JsonAdapter<PushRegistrationData> pushRegistrationDataAdapter;

  /**
   * Handles request_header as a map from String keys to arbitrary values. The type is built with
   * Types.newParameterizedType so that Moshi picks a map adapter.
   */
  public final JsonAdapter<Map<String, Object>> requestHeaderAdapter;

  /**
   * Index 0 is push_registration and index 1 is request_header, matching the switch cases in
   * fromJson.
   */
  public final JsonReader.Options options;

  public RegisterPushRequestPayloadJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options options = JsonReader.Options.of("push_registration", "request_header");
    Intrinsics.checkNotNullExpressionValue(options, "of(\"push_registration\",\n      \"request_header\")");
    this.options = options;
    JsonAdapter<PushRegistrationData> pushRegistrationDataAdapter = moshi.adapter(PushRegistrationData.class,
      SetsKt.emptySet(), "pushRegistrationData");
    Intrinsics.checkNotNullExpressionValue(pushRegistrationDataAdapter, "moshi.adapter(PushRegist\u2026, \"pushRegistrationData\")");
    this.pushRegistrationDataAdapter = pushRegistrationDataAdapter;
    JsonAdapter<Map<String, Object>> requestHeaderAdapter = moshi.adapter(
        Types.newParameterizedType(Map.class, String.class, Object.class), SetsKt.emptySet(),
        "request_header");
    Intrinsics.checkNotNullExpressionValue(requestHeaderAdapter, "moshi.adapter(Types.newP\u2026ySet(), \"request_header\")");
    this.requestHeaderAdapter = requestHeaderAdapter;
  }

  @Override
  public String toString() {
    // 48 is 21 characters for the prefix, 26 for the class name and 1 for the parenthesis.
    StringBuilder sb = new StringBuilder(48);
    sb.append("GeneratedJsonAdapter(");
    sb.append("RegisterPushRequestPayload");
    sb.append(')');
    String result = sb.toString();
    Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).…builderAction).toString()");
    return result;
  }

  @Override
  public RegisterPushRequestPayload fromJson(JsonReader reader) {
    try {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      PushRegistrationData pushRegistrationData = null;
      Map<String, Object> headers = null;
      while (reader.hasNext()) {
        switch (reader.selectName(options)) {
          case 0:
            pushRegistrationData = pushRegistrationDataAdapter.fromJson(reader);
            if (pushRegistrationData == null) {
              JsonDataException unexpectedNullPushRegistration = Util.unexpectedNull("pushRegistrationData", "push_registration", reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNullPushRegistration, "unexpectedNull(\"pushRegi\u2026sh_registration\", reader)");
              throw unexpectedNullPushRegistration;
            }
            break;
          case 1:
            headers = requestHeaderAdapter.fromJson(reader);
            // An explicit null header is rejected, even though an absent header is allowed.
            if (headers == null) {
              JsonDataException unexpectedNullRequestHeader = Util.unexpectedNull("request_header", "request_header", reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNullRequestHeader, "unexpectedNull(\"request_\u2026\"request_header\", reader)");
              throw unexpectedNullRequestHeader;
            }
            break;
          // selectName leaves an unknown key unread, so skipName and skipValue discard the key and
          // its value.
          case -1:
            reader.skipName();
            reader.skipValue();
            break;
        }
      }
      reader.endObject();
      // Only push_registration is required. It is checked after the loop because keys can come in
      // any order.
      if (pushRegistrationData == null) {
        JsonDataException missingPushRegistration = Util.missingProperty("pushRegistrationData", "push_registration", reader);
        Intrinsics.checkNotNullExpressionValue(missingPushRegistration, "missingProperty(\"pushReg\u2026sh_registration\", reader)");
        throw missingPushRegistration;
      } else {
        RegisterPushRequestPayload request = new RegisterPushRequestPayload(pushRegistrationData);
        // When request_header was absent, the payload set by the constructor is kept by writing it
        // back unchanged.
        request.setPayload(headers == null ? request.getPayload() : headers);
        return request;
      }
    } catch (Throwable thrown) {
      // Any exception, checked IOException included, is rethrown unchanged through sneakyThrow,
      // since fromJson declares none.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void toJson(JsonWriter writer, RegisterPushRequestPayload value_) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    java.util.Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
    writer.name("push_registration");
    pushRegistrationDataAdapter.toJson(writer, value_.getPushRegistrationData());
    writer.name("request_header");
    // The request_header key is filled from getPayload, the same property that fromJson sets from
    // that key, so a round trip keeps the map.
    requestHeaderAdapter.toJson(writer, value_.getPayload());
    writer.endObject();
  }

  // Rethrows any exception, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
