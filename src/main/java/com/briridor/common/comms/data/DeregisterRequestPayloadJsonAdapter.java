/*
 * Converts DeregisterRequestPayload to and from a JSON object with the keys device_id and
 * request_header, using Moshi. The constructor resolves a String adapter and a Map<String, Object>
 * adapter once, and fromJson and toJson pass each field's value to them. Reading requires
 * device_id but lets request_header be absent, in which case the header map the new payload
 * already holds is kept.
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

public final class DeregisterRequestPayloadJsonAdapter extends JsonAdapter<DeregisterRequestPayload> {
   public final JsonReader.Options options;
   public final JsonAdapter<String> stringAdapter;
   public final JsonAdapter<Map<String, Object>> mapAdapter;

   public DeregisterRequestPayloadJsonAdapter(Moshi moshi) {
      Intrinsics.checkNotNullParameter(moshi, "moshi");
      // The order of names fixes the indices selectName returns in fromJson: 0 for device_id and 1
      // for request_header.
      JsonReader.Options names = JsonReader.Options.of("device_id", "request_header");
      Intrinsics.checkNotNullExpressionValue(names, "of(\"device_id\", \"request_header\")");
      this.options = names;
      JsonAdapter adapter = moshi.adapter(String.class, SetsKt.emptySet(), "deviceIdVal");
      Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(String::cl…t(),\n      \"deviceIdVal\")");
      this.stringAdapter = adapter;
      adapter = moshi.adapter(Types.newParameterizedType(Map.class, String.class, Object.class), SetsKt.emptySet(), "request_header");
      Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(Types.newP\u2026ySet(), \"request_header\")");
      this.mapAdapter = adapter;
   }

   public DeregisterRequestPayload fromJson(JsonReader reader) throws IOException {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      String deviceIdVal = null;
      Map<String, Object> requestHeader = null;

      while(reader.hasNext()) {
         // An unknown key yields -1 and is skipped with its value, so extra fields in the input
         // are ignored; a repeated key overwrites the earlier value.
         switch(reader.selectName(this.options)) {
         case -1:
            reader.skipName();
            reader.skipValue();
            break;
         case 0:
            deviceIdVal = this.stringAdapter.fromJson(reader);
            // A device_id that is present but null fails here with unexpectedNull, while a missing
            // one fails after the loop with missingProperty.
            if (deviceIdVal == null) {
               JsonDataException exception = Util.unexpectedNull("deviceIdVal", "device_id", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"deviceIdVal\", \"device_id\", reader)");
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
      // A null deviceIdVal here can only mean the key never appeared, because an explicit null
      // already threw inside the loop.
      if (deviceIdVal == null) {
         JsonDataException exception = Util.missingProperty("deviceIdVal", "device_id", reader);
         Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(\"deviceI…al\", \"device_id\", reader)");
         throw exception;
      } else {
         DeregisterRequestPayload payload = new DeregisterRequestPayload(deviceIdVal);
         Map<String, Object> header;
         // When request_header was absent, the payload's own map is written back, so it keeps
         // whatever map the constructor gave it.
         if (requestHeader != null) {
            header = requestHeader;
         } else {
            header = payload.getPayload();
         }

         payload.setPayload(header);
         return payload;
      }
   }

   public void toJson(JsonWriter writer, DeregisterRequestPayload value_) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      if (value_ == null) {
         throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
      } else {
         // Both keys are always written, in the same order fromJson recognizes them, and only
         // after a null value_ has been rejected.
         writer.beginObject();
         writer.name("device_id");
         this.stringAdapter.toJson(writer, value_.getDeviceIdVal());
         writer.name("request_header");
         this.mapAdapter.toJson(writer, value_.getPayload());
         writer.endObject();
      }
   }

   public String toString() {
      // The capacity 46 is only a size hint; the result is fixed text naming the adapted type.
      StringBuilder builder = new StringBuilder(46);
      return builder.append("GeneratedJsonAdapter(").append("DeregisterRequestPayload").append(')').toString();
   }
}
