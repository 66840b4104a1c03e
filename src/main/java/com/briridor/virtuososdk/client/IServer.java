package com.briridor.virtuososdk.client;

/**
 * The IServer interface to the remote server data.
 */
public interface IServer
{
	/**
     * @return the status of the server.
     */
    public int getStatus();

    /**
     * The last time this server was contacted.
     * @return last time this server was contacted.
     */
    public long getLastContact();

    /**
     * @return the server settings
     */
    public IServerSettings getServerSettings();

    /**
     * Attempts to start the SDK.
     * @throws BackplaneException
     */
    public void unregister() throws BackplaneException;

    /**
     * Registers a device.
     * @param deviceToRegister Device to register.
     * @throws BackplaneException
     */
    public void registerDevice(IDownloadDevice deviceToRegister) throws BackplaneException;

    /**
     * Attach an observer to listen for the devices in the backplane.
     * @param observer Observer to be called when the devices change.
     * @throws BackplaneException
     */
    public void observeDevices(IServerDevicesObserver observer) throws BackplaneException;

    /**
     * Call-back receiving the list of devices.
     */
    interface IServerDevicesObserver {
        /**
         * Each device is Parcelable, so the array can be placed in a Bundle and passed between
         * components.
         */
        void onDevicesChanged(IDownloadDevice[] devices) ;
    }

}
