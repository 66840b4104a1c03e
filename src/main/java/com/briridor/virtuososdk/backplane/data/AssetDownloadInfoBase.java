package com.briridor.virtuososdk.backplane.data;

/**
 * One device's entry in the download counts of a permission response (account-wide or for one
 * asset).
 */
public interface AssetDownloadInfoBase {

    /** The device id. */
    String getDevice();

    /** The number of downloads on that device. */
    int getTotalDownloads();
}
