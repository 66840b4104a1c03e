/*
 * Immutable value of three required strings, asset, uuid and reason, read from and written to JSON
 * keys of the same names. Equality, hashing and toString are built from all three fields.
 */
package com.briridor.virtuososdk.backplane.data;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

@JsonClass(generateAdapter = true)
public final class DownloadEndData {
  public final String asset;

  public final String reason;

  public final String uuid;

  public DownloadEndData(@Json(name = "asset") String asset, @Json(name = "uuid") String uuid,
      @Json(name = "reason") String reason) {
    // The three are checked in the order asset, uuid, reason. The first null one throws and stops
    // construction; empty strings pass.
    Intrinsics.checkNotNullParameter(asset, "asset");
    Intrinsics.checkNotNullParameter(uuid, "uuid");
    Intrinsics.checkNotNullParameter(reason, "reason");
    this.asset = asset;
    this.uuid = uuid;
    this.reason = reason;
  }

  public final String getAsset() {
    return this.asset;
  }

  public final String getReason() {
    return this.reason;
  }

  public final String getUuid() {
    return this.uuid;
  }

  /**
   * Builds the result through the constructor, so the same three null checks run again.
   */
  public final DownloadEndData copy(@Json(name = "asset") String asset,
      @Json(name = "uuid") String uuid, @Json(name = "reason") String reason) {
    Intrinsics.checkNotNullParameter(asset, "asset");
    Intrinsics.checkNotNullParameter(uuid, "uuid");
    Intrinsics.checkNotNullParameter(reason, "reason");
    return new DownloadEndData(asset, uuid, reason);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof DownloadEndData)) {
      return false;
    }
    DownloadEndData other = (DownloadEndData) obj;
    // Compares asset, then uuid, then reason; the first mismatch returns false.
    if (!Intrinsics.areEqual(this.asset, other.asset)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.uuid, other.uuid)) {
      return false;
    }
    if (Intrinsics.areEqual(this.reason, other.reason)) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For example, with string hashes a, u and r, the result is (a*31+u)*31+r, wrapping on int
    // overflow.
    return (((this.asset.hashCode() * 31) + this.uuid.hashCode()) * 31) + this.reason.hashCode();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("DownloadEndData(asset=");
    sb.append(this.asset);
    sb.append(", uuid=");
    sb.append(this.uuid);
    sb.append(", reason=");
    sb.append(this.reason);
    sb.append(')');
    return sb.toString();
  }
}
