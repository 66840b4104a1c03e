/*
 * Immutable value for a sync response carrying a response header, device information and an
 * optional remote-wipe flag, which Moshi maps from response_header, device_information and
 * remote_wipe. header and deviceInfo must be non-null, enforced by Kotlin parameter checks in the
 * constructor and copy, while remoteWipe may be null. equals, hashCode and toString cover all
 * three fields.
 */
package com.briridor.common.comms.data;

import com.briridor.common.comms.internal.ResponseDeviceInfo;
import com.briridor.common.comms.internal.ResponseHeader;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

@JsonClass(generateAdapter = true)
public final class MinimalSyncResponse {
   public final ResponseHeader header;
   public final ResponseDeviceInfo deviceInfo;
   /**
    * Boxed, so null is allowed as a third state besides true and false.
    */
   public final Boolean remoteWipe;

   public MinimalSyncResponse(@Json(name = "response_header") ResponseHeader header, @Json(name = "device_information") ResponseDeviceInfo deviceInfo, @Json(name = "remote_wipe") Boolean remoteWipe) {
      Intrinsics.checkNotNullParameter(header, "header");
      Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
      this.header = header;
      this.deviceInfo = deviceInfo;
      this.remoteWipe = remoteWipe;
   }

   public final ResponseHeader getHeader() {
      return this.header;
   }

   public final ResponseDeviceInfo getDeviceInfo() {
      return this.deviceInfo;
   }

   public final Boolean getRemoteWipe() {
      return this.remoteWipe;
   }

   /**
    * Takes every value from its arguments, applying the same null checks to header and deviceInfo
    * as the constructor.
    */
   public final MinimalSyncResponse copy(@Json(name = "response_header") ResponseHeader header, @Json(name = "device_information") ResponseDeviceInfo deviceInfo, @Json(name = "remote_wipe") Boolean remoteWipe) {
      Intrinsics.checkNotNullParameter(header, "header");
      Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
      return new MinimalSyncResponse(header, deviceInfo, remoteWipe);
   }

   public String toString() {
      return "MinimalSyncResponse(header=" + this.header + ", deviceInfo=" + this.deviceInfo + ", remoteWipe=" + this.remoteWipe + ")";
   }

   public int hashCode() {
      // Folds the fields as (header * 31 + deviceInfo) * 31 + remoteWipe, with a null remoteWipe
      // counting as 0; hashes 1 and 2 with a null flag give 33 * 31 = 1023.
      int result = this.header.hashCode();
      result = result * 31 + this.deviceInfo.hashCode();
      return result * 31 + (this.remoteWipe == null ? 0 : this.remoteWipe.hashCode());
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof MinimalSyncResponse)) {
         return false;
      } else {
         MinimalSyncResponse response = (MinimalSyncResponse)other;
         if (!Intrinsics.areEqual(this.header, response.header)) {
            return false;
         } else if (!Intrinsics.areEqual(this.deviceInfo, response.deviceInfo)) {
            return false;
         } else {
            // Intrinsics.areEqual treats two nulls as equal, so two responses that both lack
            // remoteWipe can still match.
            return Intrinsics.areEqual(this.remoteWipe, response.remoteWipe);
         }
      }
   }
}
