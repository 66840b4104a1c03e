/*
 * Converts DownloadSettingsRequestInfo to and from a JSON object with the keys devices_enabled and
 * devices_disabled. A single List<String> adapter from Moshi serves both keys in fromJson and
 * toJson. Neither key is required and the values read are not checked for null, so a missing key
 * reaches the constructor as null.
 */
package com.briridor.common.comms.data;

import kotlin.collections.SetsKt;

import java.io.IOException;
import java.util.List;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadSettingsRequestInfoJsonAdapter extends JsonAdapter<DownloadSettingsRequestInfo> {
   public final JsonReader.Options options;
   public final JsonAdapter<List<String>> stringListAdapter;

   public DownloadSettingsRequestInfoJsonAdapter(Moshi moshi) {
      Intrinsics.checkNotNullParameter(moshi, "moshi");
      JsonReader.Options names = JsonReader.Options.of("devices_enabled", "devices_disabled");
      Intrinsics.checkNotNullExpressionValue(names, "of(\"devices_enabled\",\n      \"devices_disabled\")");
      this.options = names;
      // Both lists share one element type, so a single adapter is resolved and reused for the two
      // fields.
      JsonAdapter stringListAdapter = moshi.adapter(Types.newParameterizedType(List.class, String.class), SetsKt.emptySet(), "devicesEnabled");
      Intrinsics.checkNotNullExpressionValue(stringListAdapter, "moshi.adapter(Types.newP…,\n      \"devicesEnabled\")");
      this.stringListAdapter = stringListAdapter;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder(49);
      return builder.append("GeneratedJsonAdapter(").append("DownloadSettingsRequestInfo").append(')').toString();
   }

   public DownloadSettingsRequestInfo fromJson(JsonReader reader) throws IOException {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      List<String> devicesEnabled = null;
      List<String> devicesDisabled = null;

      while(reader.hasNext()) {
         // Unknown keys are skipped with their values; for a repeated key the later value wins.
         switch(reader.selectName(this.options)) {
         case -1:
            reader.skipName();
            reader.skipValue();
            break;
         case 0:
            devicesEnabled = this.stringListAdapter.fromJson(reader);
            break;
         case 1:
            devicesDisabled = this.stringListAdapter.fromJson(reader);
         }
      }

      reader.endObject();
      // No defaults apply: a list that was not read stays null in the new object.
      return new DownloadSettingsRequestInfo(devicesEnabled, devicesDisabled);
   }

   public void toJson(JsonWriter writer, DownloadSettingsRequestInfo value_) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      if (value_ == null) {
         throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
      } else {
         writer.beginObject();
         // Both keys are written every time, in the same order as the reading options.
         writer.name("devices_enabled");
         this.stringListAdapter.toJson(writer, value_.getDevicesEnabled());
         writer.name("devices_disabled");
         this.stringListAdapter.toJson(writer, value_.getDevicesDisabled());
         writer.endObject();
      }
   }
}
