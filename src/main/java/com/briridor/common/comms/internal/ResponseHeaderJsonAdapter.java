/*
 * Converts between JSON objects and ResponseHeader values with Moshi's streaming reader and
 * writer. The constructor fixes the four accepted names and gets one adapter per field, which
 * fromJson and toJson both use. fromJson fills nullable locals while scanning the object and skips
 * unknown names. It then requires timestamp, response_code and response_string before building the
 * header; x-sig is optional. Exceptions leave fromJson unchanged through rethrow.
 */
package com.briridor.common.comms.internal;

import kotlin.jvm.internal.Intrinsics;
import com.squareup.moshi.JsonDataException;

import kotlin.collections.SetsKt;

import java.io.IOException;
import java.util.Objects;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

public final class ResponseHeaderJsonAdapter extends JsonAdapter<ResponseHeader> {

  /**
   * Indices 0 to 3 follow this list (timestamp, response_code, response_string, x-sig), and the
   * branches in fromJson rely on that order.
   */
  public final JsonReader.Options options;

  /**
   * Built for the primitive long type; in fromJson the boxed result stays null until the timestamp
   * name is read.
   */
  public final JsonAdapter<Long> timestampAdapter;

  public final JsonAdapter<Integer> codeAdapter;

  public final JsonAdapter<String> responseAdapter;

  /**
   * Requested exactly like responseAdapter; the difference is that fromJson accepts null from it
   * for x-sig.
   */
  public final JsonAdapter<String> xsigAdapter;

  /**
   * Must run before fromJson or toJson, which read every field set here; each check message is
   * used only if its lookup returned null.
   */
  public ResponseHeaderJsonAdapter(Moshi moshi) {
    super();
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options names = JsonReader.Options.of("timestamp", "response_code", "response_string", "x-sig");
    Intrinsics.checkNotNullExpressionValue(names, "of(\"timestamp\", \"respons\u2026esponse_string\", \"x-sig\")");
    this.options = names;
    JsonAdapter<Long> longAdapter = moshi.adapter(Long.TYPE, SetsKt.emptySet(), "timestamp");
    Intrinsics.checkNotNullExpressionValue(longAdapter, "moshi.adapter(Long::clas\u2026Set(),\n      \"timestamp\")");
    this.timestampAdapter = longAdapter;
    JsonAdapter<Integer> intAdapter = moshi.adapter(Integer.TYPE, SetsKt.emptySet(), "code");
    Intrinsics.checkNotNullExpressionValue(intAdapter, "moshi.adapter(Int::class.java, emptySet(), \"code\")");
    this.codeAdapter = intAdapter;
    JsonAdapter<String> stringAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "response");
    Intrinsics.checkNotNullExpressionValue(stringAdapter, "moshi.adapter(String::cl\u2026ySet(),\n      \"response\")");
    this.responseAdapter = stringAdapter;
    JsonAdapter<String> nullableStringAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "xsig");
    Intrinsics.checkNotNullExpressionValue(nullableStringAdapter, "moshi.adapter(String::cl\u2026      emptySet(), \"xsig\")");
    this.xsigAdapter = nullableStringAdapter;
  }


  /**
   * Reads one object. For example,
   * {"timestamp":5,"response_code":1,"response_string":"ok","extra":true} skips extra and returns
   * a header with a null xsig, while {"response_code":1} gets through the loop and then fails on
   * the missing timestamp.
   */
  @Override
  public ResponseHeader fromJson(JsonReader reader) {
    try {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      Long timestamp = null;
      Integer code = null;
      String response = null;
      String xsig = null;
      while (reader.hasNext()) {
        // selectName returns the name's position in options, or -1 for any other name; a -1 name
        // is left unconsumed for skipName.
        int index = reader.selectName(this.options);
        if (index != -1) {
          if (index == 0) {
            timestamp = this.timestampAdapter.fromJson(reader);
            // An explicit null is rejected here, so after the loop a null local can only mean the
            // name never appeared.
            if (timestamp == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("timestamp", "timestamp", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"timestam\u2026     \"timestamp\", reader)");
              throw e;
            }
          } else if (index == 1) {
            code = this.codeAdapter.fromJson(reader);
            if (code == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("code", "response_code", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"code\",\n \u2026 \"response_code\", reader)");
              throw e;
            }
          } else if (index == 2) {
            response = this.responseAdapter.fromJson(reader);
            if (response == null) {
              JsonDataException e = com.squareup.moshi.internal.Util.unexpectedNull("response", "response_string", reader);
              Intrinsics.checkNotNullExpressionValue(e, "unexpectedNull(\"response\u2026response_string\", reader)");
              throw e;
            }
          } else if (index == 3) {
            // No null check here: x-sig may be null or absent, and a repeated name keeps its last
            // value, as with every field.
            xsig = this.xsigAdapter.fromJson(reader);
          }
        } else {
          reader.skipName();
          reader.skipValue();
        }
      }
      reader.endObject();
      // Fields are checked in the order timestamp, code, response, and only the first absent one
      // is reported. xsig may still be null when the header is built.
      if (timestamp == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("timestamp", "timestamp", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"timestamp\", \"timestamp\", reader)");
        throw e;
      } else if (code == null) {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("code", "response_code", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"code\", \"response_code\", reader)");
        throw e;
      } else if (response != null) {
        return new ResponseHeader(timestamp.longValue(), code.intValue(), response, xsig);
      } else {
        JsonDataException e = com.squareup.moshi.internal.Util.missingProperty("response", "response_string", reader);
        Intrinsics.checkNotNullExpressionValue(e, "missingProperty(\"respons\u2026response_string\", reader)");
        throw e;
      }
    } catch (Throwable throwable) {
      // rethrow never returns; writing throw lets the method end without a return after the catch.
      throw rethrow(throwable);
    }
  }

  /**
   * Rethrows any throwable, including checked ones, without declaring it.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    // The cast to T is erased, so the original throwable, checked or not, is thrown as it is.
    throw (T) throwable;
  }

  /**
   * Refuses a null header before writing anything, then writes the four names in options order.
   * timestamp and code are boxed for their adapters, and a null xsig is still handed to
   * xsigAdapter.
   */
  @Override
  public void toJson(JsonWriter writer, ResponseHeader responseHeader) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    Objects.requireNonNull(responseHeader, "value_ was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
    writer.name("timestamp");
    this.timestampAdapter.toJson(writer, Long.valueOf(responseHeader.getTimestamp()));
    writer.name("response_code");
    this.codeAdapter.toJson(writer, Integer.valueOf(responseHeader.getCode()));
    writer.name("response_string");
    this.responseAdapter.toJson(writer, responseHeader.getResponse());
    writer.name("x-sig");
    this.xsigAdapter.toJson(writer, responseHeader.getXsig());
    writer.endObject();
  }

  /**
   * Returns the fixed text GeneratedJsonAdapter(ResponseHeader); 36 is only an initial capacity.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(36);
    sb.append("GeneratedJsonAdapter(").append("ResponseHeader").append(')');

    String result = sb.toString();
    Intrinsics.checkNotNullExpressionValue(result, "StringBuilder(capacity).\u2026builderAction).toString()");
    return result;
  }
}
