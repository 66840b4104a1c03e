/*
 * Converts LogEventResponseItem to and from a JSON object with the keys event_uuid and
 * error_reason, sharing one String adapter for both. fromJson requires both keys and reports two
 * kinds of failure: a key given as null throws unexpectedNull inside the loop, and a key never
 * seen throws missingProperty after it. toJson writes both keys in the same order as they are
 * read.
 */
package com.briridor.common.comms.data;

import com.squareup.moshi.JsonDataException;

import kotlin.collections.SetsKt;

import java.io.IOException;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import com.squareup.moshi.internal.Util;

import kotlin.jvm.internal.Intrinsics;

public final class LogEventResponseItemJsonAdapter extends JsonAdapter<LogEventResponseItem> {
   public final JsonReader.Options options;
   public final JsonAdapter<String> stringAdapter;

   public LogEventResponseItemJsonAdapter(Moshi moshi) {
      Intrinsics.checkNotNullParameter(moshi, "moshi");
      JsonReader.Options names = JsonReader.Options.of("event_uuid", "error_reason");
      Intrinsics.checkNotNullExpressionValue(names, "of(\"event_uuid\", \"error_reason\")");
      this.options = names;
      // Both fields are strings, so one adapter is resolved and reused for both keys.
      JsonAdapter stringAdapter = moshi.adapter(String.class, SetsKt.emptySet(), "eventUuid");
      Intrinsics.checkNotNullExpressionValue(stringAdapter, "moshi.adapter(String::cl…Set(),\n      \"eventUuid\")");
      this.stringAdapter = stringAdapter;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder(42);
      return builder.append("GeneratedJsonAdapter(").append("LogEventResponseItem").append(')').toString();
   }

   public LogEventResponseItem fromJson(JsonReader reader) throws IOException {
      Intrinsics.checkNotNullParameter(reader, "reader");
      String errorReason = null;
      reader.beginObject();
      String eventUuid = null;

      while(reader.hasNext()) {
         // Unknown keys are skipped with their values; a repeated key replaces the earlier value.
         switch(reader.selectName(this.options)) {
         case -1:
            reader.skipName();
            reader.skipValue();
            break;
         case 0:
            eventUuid = this.stringAdapter.fromJson(reader);
            // A present but null event_uuid is rejected at once, before the rest of the object is
            // read.
            if (eventUuid == null) {
               JsonDataException exception = Util.unexpectedNull("eventUuid", "event_uuid", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"eventUui…    \"event_uuid\", reader)");
               throw exception;
            }
            break;
         case 1:
            errorReason = this.stringAdapter.fromJson(reader);
            if (errorReason == null) {
               JsonDataException exception = Util.unexpectedNull("errorReason", "error_reason", reader);
               Intrinsics.checkNotNullExpressionValue(exception, "unexpectedNull(\"errorRea…, \"error_reason\", reader)");
               throw exception;
            }
         }
      }

      reader.endObject();
      // eventUuid is checked before errorReason, so when both keys are missing the error names
      // event_uuid.
      if (eventUuid == null) {
         JsonDataException exception = Util.missingProperty("eventUuid", "event_uuid", reader);
         Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(\"eventUuid\", \"event_uuid\", reader)");
         throw exception;
      } else if (errorReason == null) {
         JsonDataException exception = Util.missingProperty("errorReason", "error_reason", reader);
         Intrinsics.checkNotNullExpressionValue(exception, "missingProperty(\"errorRe\u2026son\",\n            reader)");
         throw exception;
      } else {
         // Both values are non-null here, which satisfies the constructor's parameter checks.
         return new LogEventResponseItem(eventUuid, errorReason);
      }
   }

   public void toJson(JsonWriter writer, LogEventResponseItem value_) throws IOException {
      Intrinsics.checkNotNullParameter(writer, "writer");
      if (value_ == null) {
         throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
      } else {
         // The getters need no null checks here, since the constructor already made both fields
         // non-null.
         writer.beginObject();
         writer.name("event_uuid");
         this.stringAdapter.toJson(writer, value_.getEventUuid());
         writer.name("error_reason");
         this.stringAdapter.toJson(writer, value_.getErrorReason());
         writer.endObject();
      }
   }
}
