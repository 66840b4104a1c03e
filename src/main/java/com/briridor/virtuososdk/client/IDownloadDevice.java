package com.briridor.virtuososdk.client;

import android.os.Parcelable;

/**
 * Define a Device for use in the SDK
 */
public interface IDownloadDevice extends Parcelable {

    /**
     * Get the device name
     * @return {@link String} value representing the name of the device.
     */
    String getDeviceName();

    /**
     * @return true if the device is active. Otherwise false.
     */
    boolean isActive();

}
