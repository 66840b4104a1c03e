package com.briridor.virtuososdk.client;

import android.os.Parcelable;

/**
 * This interface defines the attributes of a device in the backplane.
 */
public interface IBackplaneDevice extends Parcelable
{
    /**
     * Get the id of this device
     * @return  the device id
     */
    String getDeviceId();
    
    /**
     * Get the external device id of this device
     * @return the external device id
     */
    String getExternalDeviceId();
    
    /**
     * Get the model of this device
     * @return device model
     */
    String getDeviceModel();
    
    /**
     * Get the client version of this device
     * @return the client version
     */
    String getClientVersion();
    
    /**
     * Get the protocol version of the backplane
     * @return the protocol version
     */
    String getProtocolVersion();
    
    /**
     * Get the version of this device
     * @return  the device version
     */
    String getDeviceVersion();
    
    /**
     * Check to see whether this device is registered
     * @return true if registered, false if not
     */
    boolean isRegistered();
}
