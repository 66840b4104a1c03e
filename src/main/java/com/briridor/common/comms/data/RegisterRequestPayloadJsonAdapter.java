/*
 * Converts a RegisterRequestPayload to and from a JSON object with nick_name, action,
 * push_registration and request_header, using Moshi. The constructor resolves one delegate adapter
 * per key and builds the name table. fromJson reads the keys into locals, builds the object with
 * its no-argument constructor, then overrides only the properties the input supplied. No key is
 * required, so an empty object yields a payload with every default. toJson always writes all four
 * keys.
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

public final class RegisterRequestPayloadJsonAdapter extends JsonAdapter<RegisterRequestPayload> {

  public final JsonAdapter<String> actionAdapter;

  /**
   * The names are in the order nick_name 0, action 1, push_registration 2, request_header 3, and
   * the switch in fromJson depends on this order.
   */
  public final JsonReader.Options options;

  /**
   * nickname and action share the String type but keep separate adapter fields, one per property.
   */
  public final JsonAdapter<String> nicknameAdapter;

  public final JsonAdapter<PushRegistrationData> pushRegistrationAdapter;

  public final JsonAdapter<Map<String, Object>> requestHeaderAdapter;

  public RegisterRequestPayloadJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options options = JsonReader.Options.of("nick_name", "action", "push_registration",
        "request_header");
    Intrinsics.checkNotNullExpressionValue(options, "of(\"nick_name\", \"action\"\u2026ation\", \"request_header\")");
    this.options = options;
    JsonAdapter<String> nicknameAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "nickname");
    Intrinsics.checkNotNullExpressionValue(nicknameAdapter, "moshi.adapter(String::cl\u2026  emptySet(), \"nickname\")");
    this.nicknameAdapter = nicknameAdapter;
    JsonAdapter<String> actionAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "action");
    Intrinsics.checkNotNullExpressionValue(actionAdapter, "moshi.adapter(String::cl\u2026ptySet(),\n      \"action\")");
    this.actionAdapter = actionAdapter;
    JsonAdapter<PushRegistrationData> pushRegistrationAdapter = moshi.adapter(PushRegistrationData.class, SetsKt.emptySet(), "pushReg");
    Intrinsics.checkNotNullExpressionValue(pushRegistrationAdapter, "moshi.adapter(PushRegist\u2026a, emptySet(), \"pushReg\")");
    this.pushRegistrationAdapter = pushRegistrationAdapter;
    JsonAdapter<Map<String, Object>> requestHeaderAdapter = moshi.adapter(
        Types.newParameterizedType(Map.class, String.class, Object.class), SetsKt.emptySet(),
        "request_header");
    Intrinsics.checkNotNullExpressionValue(requestHeaderAdapter, "moshi.adapter(Types.newP\u2026ySet(), \"request_header\")");
    this.requestHeaderAdapter = requestHeaderAdapter;
  }

  @Override
  public String toString() {
    // 44 is 21 prefix characters, 22 for the class name and 1 for the parenthesis.
    StringBuilder sb = new StringBuilder(44);
    sb.append("GeneratedJsonAdapter(");
    sb.append("RegisterRequestPayload");
    sb.append(')');
    String result = sb.toString();
    Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).…builderAction).toString()");
    return result;
  }

  @Override
  public RegisterRequestPayload fromJson(JsonReader reader) {
    try {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      String nickname = null;
      PushRegistrationData pushRegistrationData = null;
      Map<String, Object> headers = null;
      String action = null;
      // These flags tell an absent key from one given as null. nickname and push registration
      // accept null, so the value alone cannot show whether to override the default.
      boolean hasNickName = false;
      boolean hasPushReg = false;
      while (reader.hasNext()) {
        switch (reader.selectName(options)) {
          case 0:
            nickname = nicknameAdapter.fromJson(reader);
            hasNickName = true;
            break;
          case 1:
            action = actionAdapter.fromJson(reader);
            // Unlike nickname, action may not be null: an explicit null fails here, while an
            // absent key keeps the constructor's default.
            if (action == null) {
              JsonDataException unexpectedNullAction = Util.unexpectedNull("action", "action", reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNullAction, "unexpectedNull(\"action\",\u2026        \"action\", reader)");
              throw unexpectedNullAction;
            }
            break;
          case 2:
            pushRegistrationData = pushRegistrationAdapter.fromJson(reader);
            hasPushReg = true;
            break;
          case 3:
            headers = requestHeaderAdapter.fromJson(reader);
            // request_header may be left out, but it must not be null when present.
            if (headers == null) {
              JsonDataException unexpectedNullRequestHeader = Util.unexpectedNull("request_header", "request_header", reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNullRequestHeader, "unexpectedNull(\"request_\u2026\"request_header\", reader)");
              throw unexpectedNullRequestHeader;
            }
            break;
          // Unknown keys are skipped, name first and then value, so the loop resumes at the next
          // key.
          case -1:
            reader.skipName();
            reader.skipValue();
            break;
        }
      }
      reader.endObject();
      // Both constructor parameters take their default values.
      RegisterRequestPayload request = new RegisterRequestPayload();
      // Example: {"nick_name":null} sets nickname to null, while {} leaves the constructor's
      // nickname untouched.
      if (hasNickName) {
        request.setNickname(nickname);
      }

      // When action was absent, the default is read back and set again, so setAction is called in
      // both cases.
      request.setAction(action == null ? request.getAction() : action);
      if (hasPushReg) {
        request.setPushReg(pushRegistrationData);
      }

      // This follows the same pattern as action: an absent request_header keeps the constructor's
      // payload map.
      request.setPayload(headers == null ? request.getPayload() : headers);
      return request;
    } catch (Throwable thrown) {
      // Exceptions from the reader or the adapters leave unchanged through sneakyThrow, because
      // fromJson declares no checked exception.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void toJson(JsonWriter writer, RegisterRequestPayload value_) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      // A null payload is refused here; the nullSafe wrapper is the way to write nulls.
      java.util.Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
      writer.beginObject();
      writer.name("nick_name");
      nicknameAdapter.toJson(writer, value_.getNickname());
      writer.name("action");
      actionAdapter.toJson(writer, value_.getAction());
      writer.name("push_registration");
      pushRegistrationAdapter.toJson(writer, value_.getPushReg());
      writer.name("request_header");
      requestHeaderAdapter.toJson(writer, value_.getPayload());
      writer.endObject();
  }

  // Rethrows any exception, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
