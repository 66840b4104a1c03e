/*
 * Immutable value holding an overall download count and a list of AssetDownloadsPerDevice entries,
 * mapped to the JSON keys "total_downloads" and "downloads" by the @Json annotations. Equality,
 * hashing and toString are all built from these two fields.
 */
package com.briridor.virtuososdk.backplane.data;

import java.util.List;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

/**
 * Per device download information for a particular asset.
 *
 * @property totalDownloads the total number of downloads
 * @property downloads the download counts for each device
 */
@JsonClass(generateAdapter = true)
public final class AssetDownloadInfoData {
  /**
   * The list is stored by reference as passed. Changing it afterwards through another reference
   * changes this object's equals and hashCode results.
   */
  public final List<AssetDownloadsPerDevice> downloads;

  /**
   * Nothing ties this count to the size of downloads or to the sum of its entries; it is stored as
   * given.
   */
  public final int totalDownloads;

  public AssetDownloadInfoData(@Json(name = "total_downloads") int totalDownloads,
      @Json(name = "downloads") List<AssetDownloadsPerDevice> downloads) {
    // A null list throws here; an empty list is accepted.
    Intrinsics.checkNotNullParameter(downloads, "downloads");
    this.totalDownloads = totalDownloads;
    this.downloads = downloads;
  }

  public final List<AssetDownloadsPerDevice> getDownloads() {
    return this.downloads;
  }

  public final int getTotalDownloads() {
    return this.totalDownloads;
  }

  /**
   * Builds a new instance through the constructor, so the same null check on downloads applies.
   */
  public final AssetDownloadInfoData copy(@Json(name = "total_downloads") int totalDownloads,
      @Json(name = "downloads") List<AssetDownloadsPerDevice> downloads) {
    Intrinsics.checkNotNullParameter(downloads, "downloads");
    return new AssetDownloadInfoData(totalDownloads, downloads);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AssetDownloadInfoData)) {
      return false;
    }
    AssetDownloadInfoData other = (AssetDownloadInfoData) obj;
    if (this.totalDownloads != other.totalDownloads) {
      return false;
    }
    // List equality is element-wise and ordered, so the same entries in a different order make the
    // two objects unequal.
    if (Intrinsics.areEqual(this.downloads, other.downloads)) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For example, totalDownloads 2 with an empty list (hash 1) gives 2*31+1 = 63.
    return (this.totalDownloads * 31) + this.downloads.hashCode();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("AssetDownloadInfoData(totalDownloads=");
    sb.append(this.totalDownloads);
    sb.append(", downloads=");
    sb.append(this.downloads);
    sb.append(')');
    return sb.toString();
  }
}
