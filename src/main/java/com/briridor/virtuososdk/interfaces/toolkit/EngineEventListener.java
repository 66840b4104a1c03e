/*
 * Holds a fixed snapshot of the network state that connectivity observers receive. The four flags
 * are set once in the constructor and each getter returns its flag unchanged, so a changed network
 * needs a new instance.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import com.briridor.virtuososdk.client.INetworkCapabilities;

/**
 * The network state that the content box hands to its connectivity observers.
 */
public final class EngineEventListener implements INetworkCapabilities {

    private final boolean cellular;
    private final boolean wifi;
    private final boolean vpn;
    private final boolean connected;

    /**
     * The constructor does not check the flags against each other, so an instance may say wifi is
     * true while connected is false.
     */
    public EngineEventListener(boolean cellular, boolean wifi, boolean vpn, boolean connected) {
        this.cellular = cellular;
        this.wifi = wifi;
        this.vpn = vpn;
        this.connected = connected;
    }

    @Override
    public boolean isCellular() {
        return cellular;
    }

    @Override
    public boolean isWifi() {
        return wifi;
    }

    @Override
    public boolean isVpn() {
        return vpn;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String toString() {
        return "NetworkCapabilities{cellular=" + cellular + ", wifi=" + wifi + ", vpn=" + vpn
                + ", connected=" + connected + "}";
    }
}
