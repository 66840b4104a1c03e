/*
 * Snapshots a NetworkInfo into an immutable NetworkState, reading each value once in the
 * constructor so later changes to the platform object are not seen. The static factory is the only
 * way to build one.
 */
package connectivity;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A {@link NetworkMonitor.NetworkState} read from the platform's {@link NetworkInfo}. With no
 * network info (no active network) the state is a disconnected, unavailable one.
 */
public final class Representation implements NetworkMonitor.NetworkState {

    private final NetworkInfo.State state;
    private final NetworkInfo.DetailedState detailedState;
    private final int type;
    private final String typeName;
    private final boolean connected;
    private final boolean available;
    private final boolean failover;

    private Representation(NetworkInfo info) {
        if (info != null) {
            state = info.getState();
            detailedState = info.getDetailedState();
            type = info.getType();
            typeName = info.getTypeName();
            connected = info.isConnected();
            available = info.isAvailable();
            failover = info.isFailover();
        } else {
            // The null case uses TYPE_DUMMY and the name NONE so callers reading the type or name
            // still get a value, while isConnected and isAvailable report false.
            state = NetworkInfo.State.DISCONNECTED;
            detailedState = NetworkInfo.DetailedState.DISCONNECTED;
            type = ConnectivityManager.TYPE_DUMMY;
            typeName = "NONE";
            connected = false;
            available = false;
            failover = false;
        }
    }

    /**
     * Accepts null, which the constructor turns into the disconnected state.
     */
    public static NetworkMonitor.NetworkState fromNetworkInfo(NetworkInfo info) {
        return new Representation(info);
    }

    @Override
    public NetworkInfo.State getState() {
        return state;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public NetworkInfo.DetailedState getDetailedState() {
        return detailedState;
    }

    @Override
    public boolean isFailover() {
        return failover;
    }

    @Override
    public String toString() {
        // Shows only the type name, state and connected flag, e.g. NetworkState(NONE,
        // DISCONNECTED, connected=false) for a null info.
        return "NetworkState(" + typeName + ", " + state + ", connected=" + connected + ")";
    }
}
