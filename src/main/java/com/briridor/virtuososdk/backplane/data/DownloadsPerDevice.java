/*
 * Immutable pair of a device string and its download count, read from the "device" and
 * "total_downloads" JSON keys, with value equality, hashing and a string form; it also implements
 * AssetDownloadInfoBase.
 */
package com.briridor.virtuososdk.backplane.data;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds information about number of downloads for a device.
 * @property device the device.
 * @property totalDownloads the number of downloads for the device.
 */
@JsonClass(generateAdapter = true)
public final class DownloadsPerDevice implements AssetDownloadInfoBase {
    public final String device;
    public final int totalDownloads;

    /**
     * The device must not be null; the count is a plain int with no range check, so zero or
     * negative values are stored as given.
     */
    public DownloadsPerDevice(@Json(name = "device") String device, @Json(name = "total_downloads") int totalDownloads) {
        Intrinsics.checkNotNullParameter(device, "device");
        this.device = device;
        this.totalDownloads = totalDownloads;
    }

    public final String getDevice() {
        return this.device;
    }

    public final int getTotalDownloads() {
        return this.totalDownloads;
    }

    /**
     * Both values must be passed, and nothing is taken from this instance.
     */
    public final DownloadsPerDevice copy(@Json(name = "device") String device, @Json(name = "total_downloads") int totalDownloads) {
        Intrinsics.checkNotNullParameter(device, "device");
        return new DownloadsPerDevice(device, totalDownloads);
    }

    @Override
    public boolean equals( Object o) {
        boolean b;
        if (this == o) {
            b = true;
        }
        else {
            if (!(o instanceof DownloadsPerDevice)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.device, ((DownloadsPerDevice)o).device)) {
                return false;
            }
            // Equal only when the device strings are equal and the counts match exactly.
            b = (this.totalDownloads == ((DownloadsPerDevice)o).totalDownloads);
        }
        return b;
    }

    @Override
    public int hashCode() {
        // Example: device "a" has String hash 97, so with 5 downloads the hash is 97 * 31 + 5 =
        // 3012.
        return this.device.hashCode() * 31 + this.totalDownloads;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DownloadsPerDevice(device=");
        sb.append(this.device);
        sb.append(", totalDownloads=");
        sb.append(this.totalDownloads);
        sb.append(')');
        return sb.toString();
    }
}
