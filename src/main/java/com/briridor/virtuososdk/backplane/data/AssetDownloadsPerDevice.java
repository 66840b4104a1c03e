/*
 * Immutable value of one device's download counts: a device string plus total, current and pending
 * counts, keyed in JSON as "device", "total_downloads", "current_downloads" and
 * "pending_downloads". Equality and hashing cover all four fields. toString labels the current and
 * pending counts as currDownloads and pendingDownloadsC.
 */
package com.briridor.virtuososdk.backplane.data;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

/**
 * Download counts of a particular asset on one device.
 *
 * @property device the device
 * @property totalDownloads the total number of downloads for this device
 * @property currentDownloads the current number of downloads for this device
 * @property pendingDownloads the number of pending downloads for this device
 */
@JsonClass(generateAdapter = true)
public final class AssetDownloadsPerDevice implements AssetDownloadInfoBase {
  /**
   * Required: the constructor rejects null. Any string is accepted, including an empty one.
   */
  public final String device;

  public final int pendingDownloads;

  public final int currentDownloads;

  /**
   * No check relates the three counts to each other. Negative values, or a current count above the
   * total, are stored as given.
   */
  public final int totalDownloads;

  public AssetDownloadsPerDevice(@Json(name = "device") String device,
      @Json(name = "total_downloads") int totalDownloads,
      @Json(name = "current_downloads") int currentDownloads,
      @Json(name = "pending_downloads") int pendingDownloads) {
    Intrinsics.checkNotNullParameter(device, "device");
    this.device = device;
    this.totalDownloads = totalDownloads;
    this.currentDownloads = currentDownloads;
    this.pendingDownloads = pendingDownloads;
  }

  public final int getCurrentDownloads() {
    return this.currentDownloads;
  }

  public final String getDevice() {
    return this.device;
  }

  public final int getPendingDownloads() {
    return this.pendingDownloads;
  }

  /**
   * Goes through the constructor, so device must still be non-null.
   */
  public final AssetDownloadsPerDevice copy(@Json(name = "device") String device,
      @Json(name = "total_downloads") int totalDownloads,
      @Json(name = "current_downloads") int currentDownloads,
      @Json(name = "pending_downloads") int pendingDownloads) {
    Intrinsics.checkNotNullParameter(device, "device");
    return new AssetDownloadsPerDevice(device, totalDownloads, currentDownloads, pendingDownloads);
  }

  public final int getTotalDownloads() {
    return this.totalDownloads;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AssetDownloadsPerDevice)) {
      return false;
    }
    AssetDownloadsPerDevice other = (AssetDownloadsPerDevice) obj;
    // Compares device first and then the three counts; the first mismatch returns false.
    if (!Intrinsics.areEqual(this.device, other.device)) {
      return false;
    }
    if (this.totalDownloads != other.totalDownloads) {
      return false;
    }
    if (this.currentDownloads != other.currentDownloads) {
      return false;
    }
    if (this.pendingDownloads == other.pendingDownloads) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For example, with device hash h and counts 1, 2, 3, the result is ((h*31+1)*31+2)*31+3. The
    // int arithmetic wraps on overflow instead of failing.
    return (((((this.device.hashCode() * 31) + this.totalDownloads) * 31) + this.currentDownloads) * 31) + this.pendingDownloads;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("AssetDownloadsPerDevice(device=");
    sb.append(this.device);
    sb.append(", totalDownloads=");
    sb.append(this.totalDownloads);
    // This label differs from the field name currentDownloads, so log output shows currDownloads.
    sb.append(", currDownloads=");
    sb.append(this.currentDownloads);
    sb.append(", pendingDownloadsC=");
    sb.append(this.pendingDownloads);
    sb.append(')');
    return sb.toString();
  }
}
