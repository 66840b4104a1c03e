/*
 * Reports connectivity changes to a list of listeners, using this object as a non-exported
 * receiver for the connectivity broadcast. addListener registers the receiver when called on an
 * empty list, and removeListener unregisters it once the list becomes empty; release clears the
 * list and unregisters. onReceive builds a NetworkState from the broadcast and starts a new thread
 * that calls notifyListeners. All of these except onReceive synchronize on this object, so list
 * changes and callbacks are serialized.
 */
package connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.briridor.common.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public final class ConnectivityReceiver extends BroadcastReceiver implements NetworkMonitor {
  /**
   * Whether this list is empty decides whether the receiver is registered.
   */
  public List<NetworkMonitor.NetworkListener> listeners = null;
  
  public Context context;

  public ConnectivityReceiver(Context context) {
    this.listeners = new ArrayList<>();
    this.context = context;
  }

  /**
   * Static entry point used by the thread that onReceive starts.
   */
  public static void dispatchChange(
      ConnectivityReceiver connectivityReceiver,
      NetworkState state,
      boolean noConnectivity) {
    connectivityReceiver.notifyListeners(state, noConnectivity);
  }

  @Override
  public synchronized void removeListener(NetworkListener l) {
    listeners.remove(l);
    // Unregisters only after the last listener is gone; any exception from unregisterReceiver,
    // such as for a receiver that was never registered, is logged and not rethrown.
    if (listeners.isEmpty()) {
      try {
        context.unregisterReceiver(this);
      } catch (Exception e) {
        Logger.error("Issue in releasing Connectivity monitor");
      }
    }
  }

  @Override
  public NetworkState getNetworkState(Context context) {
    // Uses the constructor's context, not the parameter; returns null when the connectivity
    // service cannot be obtained.
    ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      return null;
    }
    return Representation.fromNetworkInfo(cm.getActiveNetworkInfo());
  }

  @Override
  public synchronized void addListener(NetworkListener l) {
    // Registers before the first listener is stored, so broadcasts start arriving as soon as there
    // is someone to notify.
    if (listeners.isEmpty()) {
      ContextCompat.registerReceiver(context, this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    if (l != null) {
      // The same listener added twice is stored once.
      if (!listeners.contains(l)) {
        listeners.add(l);
      }
    }
  }

  /**
   * Synchronized with add and remove; a copy of the list is iterated so listeners may add or
   * remove listeners from their callback. Listeners run while this lock is held.
   */
  public final synchronized void notifyListeners(NetworkState state, boolean noConnectivity) {
    for (NetworkListener l : new ArrayList<>(listeners)) {
      if (l != null) {
        l.onConnectivityChange(state, noConnectivity);
      }
    }
  }

  @Override
  public void finalize() throws Throwable {
    // Ensure we cannot retain any listeners
    listeners.clear();
    super.finalize();
  }

  @Override
  public void onReceive(Context context, final Intent intent) {
    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
      // A broadcast without this extra counts as connectivity present.
      final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
      
      NetworkInfo ni = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
      final NetworkState state = Representation.fromNetworkInfo(ni);
      
      if (Logger.isLoggable(Log.DEBUG)) {
        Logger.debug("Monitor Connectivity " + state.getState().name() + " type: " + state.getType() + " connected: " + state.isConnected() + " available: " + state.isAvailable());
      }
      Runnable runnable = new Runnable() {
        public void run() {
          dispatchChange(ConnectivityReceiver.this, state, noConnectivity);
        }
      };
      // Each broadcast gets its own thread, so listener callbacks and the lock they hold run off
      // the thread that delivers onReceive.
      Thread t = new Thread(runnable);
      t.start();
    }
  }

  @Override
  public synchronized void release() {
    try {
      // The list is cleared before unregistering, so it ends up empty even when unregisterReceiver
      // throws.
      listeners.clear();
      context.unregisterReceiver(this);
    } catch (Exception e) {
      Logger.error("Issue in releasing Connectivity monitor");
    }
  }
}
