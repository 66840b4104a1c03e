package com.briridor.virtuososdk.client;

/**
 * The state of the network at a connectivity change, as passed to
 * {@link Observers.IConnectivityObserver}.
 */
public interface INetworkCapabilities {

    /** The active network is a cellular (mobile) network. */
    boolean isCellular();

    /** The active network is Wi-Fi. */
    boolean isWifi();

    /** The active network is a VPN. */
    boolean isVpn();

    /** The network is available and connected. */
    boolean isConnected();
}
