/*
 * Contract for connectivity monitoring: a snapshot type for network state, a callback type for
 * changes, and methods to query state, manage listeners and release resources. In
 * ConnectivityReceiver, adding and removing listeners also registers and unregisters the broadcast
 * receiver.
 */
package connectivity;

import android.content.Context;
import android.net.NetworkInfo;

public interface NetworkMonitor {
	interface NetworkState {
		NetworkInfo.State getState();
		int getType();
		String getTypeName();
		boolean isConnected();
		boolean isAvailable();
    NetworkInfo.DetailedState getDetailedState();
    boolean isFailover();

    /** Connected, or connecting (as NetworkInfo reports it). */
    default boolean isConnectedOrConnecting() {
        return getState() == NetworkInfo.State.CONNECTED || getState() == NetworkInfo.State.CONNECTING;
    }

	}
	
	interface NetworkListener {
		/**
		 * In ConnectivityReceiver, noconnectivity comes from the broadcast's no-connectivity extra
		 * and defaults to false.
		 */
		void onConnectivityChange(NetworkState state, boolean noconnectivity);
	}

  /**
   * Finalise and clear monitor resources.
   */
  void release();

	void removeListener(NetworkListener listener);

	/**
	 * ConnectivityReceiver ignores this parameter and uses its constructor context.
	 */
	NetworkState getNetworkState(Context context);

	void addListener(NetworkListener listener);
}
