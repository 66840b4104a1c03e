package com.briridor.common.comms.internal;

import com.squareup.moshi.JsonDataException;

import du.i0_2;

import java.io.IOException;
import java.util.Objects;

import os.h_2;
import os.k_2;
import os.p_2;
import os.s_2;

public final class ResponseHeaderJsonAdapter extends h_2<ResponseHeader> {

  /**
   * Indices 0 to 3 follow this list (timestamp, response_code, response_string, x-sig), and the
   * branches in b rely on that order.
   */
  public final k_2.b_2 options;

  public final h_2<Long> timestampAdapter;

  public final h_2<Integer> codeAdapter;

  public final h_2<String> responseAdapter;

  public final h_2<String> xsigAdapter;

  public ResponseHeaderJsonAdapter(s_2 moshi) {
    super();
    qu.k_2.f(moshi, "moshi");
    k_2.b_2 names = k_2.b_2.a("timestamp", "response_code", "response_string", "x-sig");
    qu.k_2.e(names, "of(\"timestamp\", \"respons\u2026esponse_string\", \"x-sig\")");
    this.options = names;
    h_2<Long> longAdapter = moshi.f(Long.TYPE, i0_2.e(), "timestamp");
    qu.k_2.e(longAdapter, "moshi.adapter(Long::clas\u2026Set(),\n      \"timestamp\")");
    this.timestampAdapter = longAdapter;
    h_2<Integer> intAdapter = moshi.f(Integer.TYPE, i0_2.e(), "code");
    qu.k_2.e(intAdapter, "moshi.adapter(Int::class.java, emptySet(), \"code\")");
    this.codeAdapter = intAdapter;
    h_2<String> stringAdapter = moshi.f(String.class, i0_2.e(), "response");
    qu.k_2.e(stringAdapter, "moshi.adapter(String::cl\u2026ySet(),\n      \"response\")");
    this.responseAdapter = stringAdapter;
    // The result of xsigAdapter is never null-checked, so x-sig may be null or absent, unlike the
    // other three.
    h_2<String> nullableStringAdapter = moshi.f(String.class, i0_2.e(), "xsig");
    qu.k_2.e(nullableStringAdapter, "moshi.adapter(String::cl\u2026      emptySet(), \"xsig\")");
    this.xsigAdapter = nullableStringAdapter;
  }


  @Override
  public ResponseHeader b(k_2 reader) {
    try {
      qu.k_2.f(reader, "reader");
      reader.b();
      // Locals start null so an absent key can be detected after the loop. A repeated key
      // overwrites the earlier value.
      Long l2 = null;
      Integer num = null;
      String str = null;
      String str2 = null;
      while (reader.e()) {
        int index = reader.l0(this.options);
        // -1 marks a name that is not in options. It sets nothing and parsing carries on.
        if (index != -1) {
          if (index == 0) {
            l2 = this.timestampAdapter.b(reader);
            // An explicit null for a required field fails at once, naming both the property and
            // its JSON name.
            if (l2 == null) {
              JsonDataException e = ps.b_2.w("timestamp", "timestamp", reader);
              qu.k_2.e(e, "unexpectedNull(\"timestam\u2026     \"timestamp\", reader)");
              throw e;
            }
          } else if (index == 1) {
            num = this.codeAdapter.b(reader);
            if (num == null) {
              JsonDataException e = ps.b_2.w("code", "response_code", reader);
              qu.k_2.e(e, "unexpectedNull(\"code\",\n \u2026 \"response_code\", reader)");
              throw e;
            }
          } else if (index == 2) {
            str = this.responseAdapter.b(reader);
            if (str == null) {
              JsonDataException e = ps.b_2.w("response", "response_string", reader);
              qu.k_2.e(e, "unexpectedNull(\"response\u2026response_string\", reader)");
              throw e;
            }
          } else if (index == 3) {
            str2 = this.xsigAdapter.b(reader);
          }
        } else {
          reader.r0();
          reader.t0();
        }
      }
      reader.d();
      // Fields are checked in the order timestamp, code, response, and only the first absent one
      // is reported. str2 may still be null when the header is built.
      if (l2 == null) {
        JsonDataException e = ps.b_2.o("timestamp", "timestamp", reader);
        qu.k_2.e(e, "missingProperty(\"timestamp\", \"timestamp\", reader)");
        throw e;
      } else if (num == null) {
        JsonDataException e = ps.b_2.o("code", "response_code", reader);
        qu.k_2.e(e, "missingProperty(\"code\", \"response_code\", reader)");
        throw e;
      } else if (str != null) {
        return new ResponseHeader(l2.longValue(), num.intValue(), str, str2);
      } else {
        JsonDataException e = ps.b_2.o("response", "response_string", reader);
        qu.k_2.e(e, "missingProperty(\"respons\u2026response_string\", reader)");
        throw e;
      }
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  /**
   * Rethrows any throwable, including checked ones, without declaring it.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }

  @Override
  public void h(p_2 writer, ResponseHeader responseHeader) throws IOException {
    qu.k_2.f(writer, "writer");
    // A null value fails immediately. Callers needing null must use nullSafe, as the message says.
    Objects.requireNonNull(responseHeader, "value_ was null! Wrap in .nullSafe() to write nullable values.");
    writer.b();
    writer.j("timestamp");
    this.timestampAdapter.h(writer, Long.valueOf(responseHeader.getTimestamp()));
    writer.j("response_code");
    this.codeAdapter.h(writer, Integer.valueOf(responseHeader.getCode()));
    writer.j("response_string");
    this.responseAdapter.h(writer, responseHeader.getResponse());
    writer.j("x-sig");
    this.xsigAdapter.h(writer, responseHeader.getXsig());
    writer.e();
  }

  @Override
  public String toString() {
    // 36 = 21 for "GeneratedJsonAdapter(" + 14 for "ResponseHeader" + 1 for ")".
    StringBuilder sb = new StringBuilder(36);
    sb.append("GeneratedJsonAdapter(").append("ResponseHeader").append(')');

    String sb2 = sb.toString();
    qu.k_2.e(sb2, "StringBuilder(capacity).\u2026builderAction).toString()");
    return sb2;
  }
}
