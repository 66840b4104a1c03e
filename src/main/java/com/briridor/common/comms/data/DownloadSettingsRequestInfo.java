/*
 * Holds two string lists, an enabled one and a disabled one, which Moshi maps from devices_enabled
 * and devices_disabled. Either list may be null, since the constructor stores its arguments
 * without checks, and both fields stay publicly writable.
 */
package com.briridor.common.comms.data;

import java.util.List;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public final class DownloadSettingsRequestInfo {
   public List<String> devicesEnabled;
   public List<String> devicesDisabled;

   public DownloadSettingsRequestInfo(@Json(name = "devices_enabled") List<String> devicesEnabled, @Json(name = "devices_disabled") List<String> devicesDisabled) {
      this.devicesEnabled = devicesEnabled;
      this.devicesDisabled = devicesDisabled;
   }

   public final List<String> getDevicesEnabled() {
      return this.devicesEnabled;
   }

   public final List<String> getDevicesDisabled() {
      return this.devicesDisabled;
   }
}
