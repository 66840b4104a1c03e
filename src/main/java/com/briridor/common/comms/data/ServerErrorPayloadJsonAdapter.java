/*
 * Converts a ServerErrorPayload to and from a JSON object with timestamp, response_code,
 * response_string and status_code, using Moshi. The constructor resolves one delegate adapter per
 * key. fromJson requires the first three keys, treats status_code as optional, and picks one of
 * two ways to build the object. When status_code was present, the public four-argument constructor
 * receives it. When it was absent, a reflective constructor that takes a default mask is used, so
 * the class supplies its own default for that parameter. That reflective constructor is looked up
 * on first need and cached in a shared field for later calls.
 */
package com.briridor.common.comms.data;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.lang.reflect.Constructor;

public final class ServerErrorPayloadJsonAdapter extends JsonAdapter<ServerErrorPayload> {

  public final JsonAdapter<Integer> codeAdapter;

  public final JsonAdapter<String> messageAdapter;

  /**
   * Boxed Integer, unlike the primitive int adapter for the code, so status_code may be read as
   * null.
   */
  public final JsonAdapter<Integer> statusAdapter;

  public final JsonReader.Options options;

  /**
   * Resolved for primitive long, matching a required timestamp.
   */
  public final JsonAdapter<Long> timestampAdapter;

  /**
   * Filled lazily with the constructor that takes the default mask; volatile, so a value stored by
   * one thread is seen by others. Two threads arriving first may each look it up, which only
   * repeats the lookup.
   */
  public volatile Constructor<ServerErrorPayload> constructorRef;

  public ServerErrorPayloadJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options options = JsonReader.Options.of("timestamp", "response_code", "response_string",
        "status_code");
    Intrinsics.checkNotNullExpressionValue(options, "of(\"timestamp\", \"respons\u2026e_string\", \"status_code\")");
    this.options = options;
    JsonAdapter<Long> timestampAdapter = moshi.adapter(Long.TYPE, SetsKt.emptySet(),
        "timestamp");
    Intrinsics.checkNotNullExpressionValue(timestampAdapter, "moshi.adapter(Long::clas\u2026Set(),\n      \"timestamp\")");
    this.timestampAdapter = timestampAdapter;
    JsonAdapter<Integer> codeAdapter = moshi.adapter(Integer.TYPE, SetsKt.emptySet(), "code");
    Intrinsics.checkNotNullExpressionValue(codeAdapter, "moshi.adapter(Int::class.java, emptySet(), \"code\")");
    this.codeAdapter = codeAdapter;
    JsonAdapter<String> messageAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "message");
    Intrinsics.checkNotNullExpressionValue(messageAdapter, "moshi.adapter(String::cl\u2026tySet(),\n      \"message\")");
    this.messageAdapter = messageAdapter;
    JsonAdapter<Integer> statusAdapter = moshi.adapter(Integer.class, SetsKt.emptySet(), "status");
    Intrinsics.checkNotNullExpressionValue(statusAdapter, "moshi.adapter(Int::class\u2026    emptySet(), \"status\")");
    this.statusAdapter = statusAdapter;
  }

  @Override
  public String toString() {
    // 40 is 21 prefix characters, 18 for the class name and 1 for the parenthesis.
    StringBuilder sb = new StringBuilder(40);
    sb.append("GeneratedJsonAdapter(");
    sb.append("ServerErrorPayload");
    sb.append(')');
    String result = sb.toString();
    Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).…builderAction).toString()");
    return result;
  }

  @Override
  public ServerErrorPayload fromJson(JsonReader reader) {
    try {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      Long timestamp = null;
      // The default mask starts with every bit set, meaning each optional parameter takes its
      // default. Bit 3 stands for status, the fourth constructor parameter.
      int mask01 = -1;
      Integer code = null;
      String message = null;
      Integer statusCode = null;
      // Keys can come in any order, and a repeated key keeps its last value.
      while (reader.hasNext()) {
          switch (reader.selectName(options)) {
              case 0:
                  timestamp = timestampAdapter.fromJson(reader);
                  if (timestamp == null) {
                      JsonDataException unexpectedNullTimestamp = Util.unexpectedNull("timestamp", "timestamp", reader);
                      Intrinsics.checkNotNullExpressionValue(unexpectedNullTimestamp, "unexpectedNull(\"timestam\u2026     \"timestamp\", reader)");
                      throw unexpectedNullTimestamp;
                  }
                  break;
              case 1:
                  code = codeAdapter.fromJson(reader);
                  if (code == null) {
                      JsonDataException unexpectedNullCode = Util.unexpectedNull("code", "response_code", reader);
                      Intrinsics.checkNotNullExpressionValue(unexpectedNullCode, "unexpectedNull(\"code\",\n \u2026 \"response_code\", reader)");
                      throw unexpectedNullCode;
                  }
                  break;
              case 2:
                  message = messageAdapter.fromJson(reader);
                  if (message == null) {
                      JsonDataException unexpectedNullMessage = Util.unexpectedNull("message", "response_string", reader);
                      Intrinsics.checkNotNullExpressionValue(unexpectedNullMessage, "unexpectedNull(\"message\"\u2026response_string\", reader)");
                      throw unexpectedNullMessage;
                  }
                  break;
              case 3:
                  // There is no null check here: an explicit null status is kept as null and still
                  // counts as present.
                  statusCode = statusAdapter.fromJson(reader);
                  // Clear bit 3: the status was present, so its default is not used.
                  mask01 = mask01 & -9;
                  // Worked value: -1 & -9 gives -9, every bit set except the one worth 8. continue
                  // and break both return to the while loop here.
                  continue;
              case -1:
                  reader.skipName();
                  reader.skipValue();
                  break;
          }
      }
      reader.endObject();
      // -9 means the status bit was cleared, so every parameter is known and the plain constructor
      // can be called.
      if (mask01 == -9) {
          // Required properties are checked in the order timestamp, code, message, and the first
          // one missing is the one reported.
          if (timestamp == null) {
              JsonDataException missingTimestamp = Util.missingProperty("timestamp", "timestamp", reader);
              Intrinsics.checkNotNullExpressionValue(missingTimestamp, "missingProperty(\"timestamp\", \"timestamp\", reader)");
              throw missingTimestamp;
          } else {
              long timeStamp = timestamp.longValue();
              if (code == null) {
                  JsonDataException missingCode = Util.missingProperty("code", "response_code", reader);
                  Intrinsics.checkNotNullExpressionValue(missingCode, "missingProperty(\"code\", \"response_code\", reader)");
                  throw missingCode;
              } else {
                  int responseCode = code.intValue();
                  if (message == null) {
                      JsonDataException missingMessage = Util.missingProperty("message", "response_string", reader);
                      Intrinsics.checkNotNullExpressionValue(missingMessage, "missingProperty(\"message\u2026response_string\", reader)");
                      throw missingMessage;
                  } else {
                      // statusCode may be null here if the JSON gave status_code as null.
                      return new ServerErrorPayload(timeStamp, responseCode, message, statusCode);
                  }
              }
          }
      } else {
          // The status was absent: use the synthetic constructor so its default value applies.
          Constructor<ServerErrorPayload> constructorRef2 = constructorRef;
          if (constructorRef2 == null) {
              Class<ServerErrorPayload> cls = ServerErrorPayload.class;
              // The parameter list is the four properties, then the int mask and Moshi's
              // constructor marker class. The types must match the declared constructor exactly,
              // or getDeclaredConstructor throws NoSuchMethodException.
              Class[] clsArr = new Class[]{Long.TYPE, Integer.TYPE, String.class, Integer.class, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER};
              constructorRef2 = cls.getDeclaredConstructor(clsArr);
              constructorRef = constructorRef2;
              Intrinsics.checkNotNullExpressionValue(constructorRef2, "ServerErrorPayload::clas\u2026his.constructorRef = it }");
          }
          // Six slots, matching those parameter types and filled in the same order.
          Object[] args = new Object[6];
          if (timestamp == null) {
              JsonDataException missingTimestamp2 = Util.missingProperty("timestamp", "timestamp", reader);
              Intrinsics.checkNotNullExpressionValue(missingTimestamp2, "missingProperty(\"timestamp\", \"timestamp\", reader)");
              throw missingTimestamp2;
          } else {
              args[0] = Long.valueOf(timestamp.longValue());
              if (code == null) {
                  JsonDataException missingCode2 = Util.missingProperty("code", "response_code", reader);
                  Intrinsics.checkNotNullExpressionValue(missingCode2, "missingProperty(\"code\", \"response_code\", reader)");
                  throw missingCode2;
              } else {
                  args[1] = code;
                  if (message == null) {
                      JsonDataException missingMessage2 = Util.missingProperty("message", "response_string", reader);
                      Intrinsics.checkNotNullExpressionValue(missingMessage2, "missingProperty(\"message\u2026response_string\", reader)");
                      throw missingMessage2;
                  } else {
                      args[2] = message;
                      // statusCode is null on this path; the set bit 3 in the mask tells the
                      // constructor to ignore it and use the default.
                      args[3] = statusCode;
                      // This passes -1, since the status bit is the only one the loop can clear
                      // and here it stayed set.
                      args[4] = Integer.valueOf(mask01);
                      // The marker slot is passed as null.
                      args[5] = null;
                      ServerErrorPayload newInstance = constructorRef2.newInstance(args);
                      Intrinsics.checkNotNullExpressionValue(newInstance, "localConstructor.newInst\u2026torMarker */ null\n      )");
                      return newInstance;
                  }
              }
          }
      }
    } catch (Throwable thrown) {
      // Reflection exceptions from the lookup or from newInstance, and IOException from the
      // reader, leave unchanged through sneakyThrow.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void toJson(JsonWriter writer, ServerErrorPayload value_) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      java.util.Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.");
      // All four names are written in a fixed order, and status_code is handed to its adapter even
      // when null.
      writer.beginObject();
      writer.name("timestamp");
      timestampAdapter.toJson(writer, value_.getTimestamp());
      writer.name("response_code");
      codeAdapter.toJson(writer, value_.getResponseCode());
      writer.name("response_string");
      messageAdapter.toJson(writer, value_.getMessage());
      writer.name("status_code");
      statusAdapter.toJson(writer, value_.getStatusCode());
      writer.endObject();
  }

  // Rethrows any exception, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
