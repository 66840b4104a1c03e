package com.briridor.common.comms.internal;

import com.squareup.moshi.JsonDataException;

import du.i0_2;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import os.h_2;
import os.k_2;
import os.p_2;
import os.s_2;
import os.w_2;

/**
 * Reads and writes a StatsTrackingPayload as an object whose only key is request_header, a map
 * from string keys to arbitrary values. Unknown keys are passed over.
 */
public final class StatsTrackingPayloadJsonAdapter extends h_2<StatsTrackingPayload> {

  public final k_2.b_2 options;

  public final h_2<Map<String, Object>> requestHeaderAdapter;

  public StatsTrackingPayloadJsonAdapter(s_2 moshi) {
    super();
    qu.k_2.f(moshi, "moshi");
    k_2.b_2 names = k_2.b_2.a("request_header");
    qu.k_2.e(names, "of(\"request_header\")");
    this.options = names;
    h_2<Map<String, Object>> mapAdapter = moshi.f(w_2.j(Map.class, String.class, Object.class), i0_2.e(), "request_header");
    qu.k_2.e(mapAdapter, "moshi.adapter(Types.newP\u2026ySet(), \"request_header\")");
    this.requestHeaderAdapter = mapAdapter;
  }


  @Override
  public StatsTrackingPayload b(k_2 reader) {
    try {
      qu.k_2.f(reader, "reader");
      reader.b();
      Map<String, Object> map = null;
      while (reader.e()) {
        int index = reader.l0(this.options);
        if (index != -1) {
          if (index == 0) {
            map = this.requestHeaderAdapter.b(reader);
            // An explicit null is rejected, so map stays null only when request_header is absent.
            if (map == null) {
              JsonDataException e = ps.b_2.w("request_header", "request_header", reader);
              qu.k_2.e(e, "unexpectedNull(\"request_\u2026\"request_header\", reader)");
              throw e;
            }
          }
        } else {
          reader.r0();
          reader.t0();
        }
      }
      reader.d();
      StatsTrackingPayload payload = new StatsTrackingPayload();
      // When request_header is absent, the payload keeps the map it got from its own constructor,
      // which is passed back to setPayload unchanged. A map read from JSON replaces it.
      if (map == null) {
        map = payload.getPayload();
      }
      payload.setPayload(map);
      return payload;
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
  public void h(p_2 writer, StatsTrackingPayload statsTrackingPayload) throws IOException {
    qu.k_2.f(writer, "writer");
    Objects.requireNonNull(statsTrackingPayload, "value_ was null! Wrap in .nullSafe() to write nullable values.");
    writer.b();
    writer.j("request_header");
    // request_header is always written, even when the map is empty.
    this.requestHeaderAdapter.h(writer, statsTrackingPayload.getPayload());
    writer.e();
  }

  @Override
  public String toString() {
    // 42 = 21 for "GeneratedJsonAdapter(" + 20 for "StatsTrackingPayload" + 1 for ")".
    StringBuilder sb = new StringBuilder(42);
    sb.append("GeneratedJsonAdapter(").append("StatsTrackingPayload").append(')');

    String sb2 = sb.toString();
    qu.k_2.e(sb2, "StringBuilder(capacity).\u2026builderAction).toString()");
    return sb2;
  }
}
