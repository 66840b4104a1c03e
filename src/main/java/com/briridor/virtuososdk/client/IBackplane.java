package com.briridor.virtuososdk.client;

/**
 * This interface defines the connection to the backplane, along with a callback
 * interface for responding to device updates
 *
 */
public interface IBackplane
{
    /**
     * Get information about the current backplane connection.
     * @return - the current backplane information object
     */
    IBackplaneSettings getSettings();

    /**
     * The last known status of the backplane
     * @return The last know status of the backplane
     */
    int getStatus();

    /** 
     * The time the backplane was last updated
     * @return the time the backplane was updated
     */
    long getLastUpdateTime();

    /**
     * Interface for receiving callbacks for device updates.
     */
    interface IBackplaneDevicesObserver {

        /**
         * Called whenever a change occurs to the devices list or their details.
         * @param backplaneDevices An array of devices on the backplane.
         */
        void onDevicesUpdated(IBackplaneDevice[] backplaneDevices);
    }


    /**
     * Add an observer to be notified about changes to the backplane devices.
     * @param observer The observer to be notified
     * @throws BackplaneException on error processing the call
     */
    void addDevicesObserver(final IBackplaneDevicesObserver observer) throws BackplaneException;



    /**
     * Register the device with the backplane.
     * @param device The device to be registered on the backplane
     * @throws BackplaneException on error processing the call
     */
    void registerDevice(IBackplaneDevice device) throws BackplaneException;

    /**
     * Refresh the content of the backplane.
     * @throws BackplaneException on error processing the call
     */
    void refresh() throws BackplaneException;
}
