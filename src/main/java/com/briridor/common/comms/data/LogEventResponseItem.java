/*
 * Immutable value pairing an event UUID string with an error reason string, which Moshi maps from
 * event_uuid and error_reason. Both fields must be non-null: the constructor and copy reject a
 * null argument through Kotlin's parameter checks, and equals and hashCode rely on that.
 */
package com.briridor.common.comms.data;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

@JsonClass(generateAdapter = true)
public final class LogEventResponseItem {
   public final String eventUuid;
   public final String errorReason;

   public LogEventResponseItem(@Json(name = "event_uuid") String eventUuid, @Json(name = "error_reason") String errorReason) {
      Intrinsics.checkNotNullParameter(eventUuid, "eventUuid");
      Intrinsics.checkNotNullParameter(errorReason, "errorReason");
      this.eventUuid = eventUuid;
      this.errorReason = errorReason;
   }

   public final String getEventUuid() {
      return this.eventUuid;
   }

   public final String getErrorReason() {
      return this.errorReason;
   }

   /**
    * Ignores this instance's fields: both values come from the arguments and pass the same null
    * checks as the constructor.
    */
   public final LogEventResponseItem copy(@Json(name = "event_uuid") String eventUuid, @Json(name = "error_reason") String errorReason) {
      Intrinsics.checkNotNullParameter(eventUuid, "eventUuid");
      Intrinsics.checkNotNullParameter(errorReason, "errorReason");
      return new LogEventResponseItem(eventUuid, errorReason);
   }

   public String toString() {
      return "LogEventResponseItem(eventUuid=" + this.eventUuid + ", errorReason=" + this.errorReason + ")";
   }

   public int hashCode() {
      // Combines the two field hashes as eventUuid * 31 + errorReason, so equal items hash
      // equally; hashes 2 and 5, for example, give 67.
      return this.eventUuid.hashCode() * 31 + this.errorReason.hashCode();
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof LogEventResponseItem)) {
         return false;
      } else {
         LogEventResponseItem item = (LogEventResponseItem)other;
         // Two items are equal only when both strings are equal, matching the fields hashCode
         // uses.
         if (!Intrinsics.areEqual(this.eventUuid, item.eventUuid)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.errorReason, item.errorReason);
         }
      }
   }
}
