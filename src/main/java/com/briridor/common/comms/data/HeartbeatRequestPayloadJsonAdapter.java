/*
 * Converts HeartbeatRequestPayload to and from a JSON object with the keys delay and
 * request_header. The constructor resolves an adapter for the primitive int type and one for
 * Map<String, Object>. fromJson reads into nullable locals, then builds the object with its
 * no-argument constructor and overwrites each field with the value read, or with its own current
 * value when the key was absent. Both keys are optional, but a present key whose value is null is
 * rejected.
 */
package com.briridor.common.comms.data;

import com.squareup.moshi.JsonDataException;

import kotlin.collections.SetsKt;

import java.io.IOException;
import java.util.Map;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;

public final class HeartbeatRequestPayloadJsonAdapter extends JsonAdapter<HeartbeatRequestPayload> {
   public final JsonReader.Options options;
   /**
    * Resolved for the primitive int type, so reading yields a boxed Integer that is checked for
    * null before use.
    */
   public final JsonAdapter<Integer> integerAdapter;
   public final JsonAdapter<Map<String, Object>> mapAdapter;

   public HeartbeatRequestPayloadJsonAdapter(Moshi moshi) {
      Intrinsics.checkNotNullParameter(moshi, "moshi");
      JsonReader.Options names = JsonReader.Options.of("delay", "request_header");
      Intrinsics.checkNotNullExpressionValue(names, "of(\"delay\", \"request_header\")");
      this.options = names;
      JsonAdapter adapter = moshi.adapter(Integer.TYPE, SetsKt.emptySet(), "delay");
      Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(Int::class…ava, emptySet(), \"delay\")");
      this.integerAdapter = adapter;
      adapter = moshi.adapter(Types.newParameterizedType(Map.class, String.class, Object.class), SetsKt.emptySet(), "request_header");
      Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(Types.newP\u2026ySet(), \"request_header\")");
      this.mapAdapter = adapter;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder(45);
      return builder.append("GeneratedJsonAdapter(").append("HeartbeatRequestPayload").append(')').toString();
   }

   public HeartbeatRequestPayload fromJson(JsonReader reader) throws IOException {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      Integer delay = null;
      Map<String, Object> requestHeader = null;

      while(reader.hasNext()) {
         switch(reader.selectName(this.options)) {
         case -1:
            reader.skipName();
            reader.skipValue();
            break;
         case 0:
            delay = this.integerAdapter.fromJson(reader);
            // A JSON null delay throws unexpectedNull; only a missing key falls back to the
            // object's existing value.
            if (delay == null) {
               JsonDataException exception = Util.unexpectedNull("delay", "delay", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"delay\", …lay\",\n            reader)");
               throw exception;
            }
            break;
         case 1:
            requestHeader = this.mapAdapter.fromJson(reader);
            if (requestHeader == null) {
               JsonDataException exception = Util.unexpectedNull("request_header", "request_header", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"request_\u2026\"request_header\", reader)");
               throw exception;
            }
         }
      }

      reader.endObject();
      HeartbeatRequestPayload result = new HeartbeatRequestPayload();
      int delayValue;
      // Reading the current delay and writing it back means an absent key leaves the value the
      // no-argument constructor set.
      if (delay != null) {
         delayValue = delay;
      } else {
         delayValue = result.getDelay();
      }

      result.setDelay(delayValue);
      Map<String, Object> header;
      // The header follows the same rule: an absent request_header keeps the map the object was
      // constructed with.
      if (requestHeader != null) {
         header = requestHeader;
      } else {
         header = result.getPayload();
      }

      result.setPayload(header);
      return result;
   }

   public void toJson(JsonWriter writer, HeartbeatRequestPayload value_) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      if (value_ == null) {
         throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
      } else {
         writer.beginObject();
         writer.name("delay");
         // getDelay yields an int that is boxed for the Integer adapter, so delay is always
         // written as a number.
         this.integerAdapter.toJson(writer, value_.getDelay());
         writer.name("request_header");
         this.mapAdapter.toJson(writer, value_.getPayload());
         writer.endObject();
      }
   }
}
