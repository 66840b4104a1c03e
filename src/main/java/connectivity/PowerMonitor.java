/*
 * Keeps the last battery percentage and plug state, read from ACTION_BATTERY_CHANGED intents, and
 * passes changes on to listeners. The constructor seeds both values from the sticky broadcast. The
 * first listener registers this receiver, and removing the last one, or calling release,
 * unregisters it. Each battery broadcast goes through update, whose change bits decide which
 * callbacks onReceive fires for every listener.
 */
package connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's power state: battery level (percent) and whether external power is connected,
 * read from the sticky battery broadcast. While listeners are registered it follows the battery
 * broadcasts and tells them when power is connected or disconnected and when the level changes.
 */
public final class PowerMonitor extends BroadcastReceiver implements NetworkStateSource {

    /** Told of power changes. */
    public interface PowerListener {
        void onPowerConnected();

        void onPowerDisconnected();

        void onBatteryLevelChanged(int percent);
    }

    private final Context context;
    private final List<PowerListener> listeners = new CopyOnWriteArrayList<>();
    private boolean registered;
    /**
     * Stays -1 until a battery intent carrying a level has been read.
     */
    private int batteryLevel = -1;
    private boolean powerConnected;

    public PowerMonitor(Context context) {
        this.context = context;
        // Registering a null receiver only returns the current sticky battery intent, so the state
        // is known before any listener exists; a null result leaves the defaults in place.
        update(context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    /** Reads level and plug state from a battery-changed intent; returns what changed (bit 1 level, bit 2 power). */
    private synchronized int update(Intent battery) {
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Scales the raw level to percent, e.g. level 45 of scale 50 gives 90; without a valid
        // scale the raw level, or -1 when absent, is kept as it is.
        int percent = (level >= 0 && scale > 0) ? (level * 100) / scale : level;
        boolean plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        int changed = 0;
        // Bits are set only on a real change, so a repeated broadcast with the same values returns
        // 0 and notifies nobody.
        if (percent != batteryLevel) {
            batteryLevel = percent;
            changed |= 1;
        }
        if (plugged != powerConnected) {
            powerConnected = plugged;
            changed |= 2;
        }
        return changed;
    }

    @Override
    public synchronized int getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public synchronized boolean isPowerConnected() {
        return powerConnected;
    }

    @Override
    public synchronized void addListener(PowerListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (!registered) {
            // Registering also returns the sticky intent, which refreshes the state, but its
            // change bits are dropped, so a new listener gets no callback for the current values.
            update(context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
            registered = true;
        }
    }

    @Override
    public synchronized void removeListener(PowerListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            release();
        }
    }

    @Override
    public synchronized void release() {
        listeners.clear();
        if (registered) {
            registered = false;
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
                // not registered any more
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        // With changed equal to 3, each listener hears the power callback first and then the new
        // level; level and plug state are reread through the synchronized getters.
        int changed = update(intent);
        int level = getBatteryLevel();
        boolean connected = isPowerConnected();
        for (PowerListener listener : listeners) {
            if ((changed & 2) != 0) {
                if (connected) {
                    listener.onPowerConnected();
                } else {
                    listener.onPowerDisconnected();
                }
            }
            if ((changed & 1) != 0) {
                listener.onBatteryLevelChanged(level);
            }
        }
    }
}
