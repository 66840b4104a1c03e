/*
 * Immutable value pairing an overall download count with a list of DownloadsPerDevice entries,
 * under the JSON keys "total_downloads" and "downloads". It has the same shape as
 * AssetDownloadInfoData but is a separate type, so equals never matches an instance of the other
 * class.
 */
package com.briridor.virtuososdk.backplane.data;

import java.util.List;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

/**
 * Per device download information.
 *
 * @property totalDownloads the total number of downloads
 * @property downloads the download counts for each device
 */
@JsonClass(generateAdapter = true)
public final class DownloadInfoData {
  /**
   * The list is kept by reference as passed. Later changes to it through another reference change
   * equals and hashCode.
   */
  public final List<DownloadsPerDevice> downloads;

  /**
   * Not validated against the list; any int, including a negative one, is stored.
   */
  public final int totalDownloads;

  public DownloadInfoData(@Json(name = "total_downloads") int totalDownloads,
      @Json(name = "downloads") List<DownloadsPerDevice> downloads) {
    // A null list throws here; an empty list is accepted.
    Intrinsics.checkNotNullParameter(downloads, "downloads");
    this.totalDownloads = totalDownloads;
    this.downloads = downloads;
  }

  public final List<DownloadsPerDevice> getDownloads() {
    return this.downloads;
  }

  public final int getTotalDownloads() {
    return this.totalDownloads;
  }

  /**
   * Goes through the constructor, so the null check on downloads still applies.
   */
  public final DownloadInfoData copy(@Json(name = "total_downloads") int totalDownloads,
      @Json(name = "downloads") List<DownloadsPerDevice> downloads) {
    Intrinsics.checkNotNullParameter(downloads, "downloads");
    return new DownloadInfoData(totalDownloads, downloads);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof DownloadInfoData)) {
      return false;
    }
    DownloadInfoData other = (DownloadInfoData) obj;
    if (this.totalDownloads != other.totalDownloads) {
      return false;
    }
    // Ordered, element-wise comparison: the same entries in a different order are unequal.
    if (Intrinsics.areEqual(this.downloads, other.downloads)) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For example, totalDownloads 0 and an empty list (hash 1) give 0*31+1 = 1.
    return (this.totalDownloads * 31) + this.downloads.hashCode();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("DownloadInfoData(totalDownloads=");
    sb.append(this.totalDownloads);
    sb.append(", downloads=");
    sb.append(this.downloads);
    sb.append(')');
    return sb.toString();
  }
}
