package connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its observers whether the device is fit for background work: it watches the device idle
 * (doze) mode and reports isOkay(false) when the device enters it, isOkay(true) when it leaves it.
 * One instance per process; the receiver is registered while observers exist.
 */
public final class EventHub extends BroadcastReceiver {

    /** Hears whether the device is fit for background work again. */
    public interface Observer {
        void isOkay(boolean isOkay);
    }

    private static EventHub instance;

    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();
    private Context registeredContext;

    private EventHub() {
    }

    public static synchronized EventHub getInstance() {
        if (instance == null) {
            instance = new EventHub();
        }
        return instance;
    }

    public synchronized void addListener(Observer observer) {
        if (observer == null || observers.addIfAbsent(observer) == false) {
            return;
        }
        if (registeredContext == null) {
            Context context = CommonUtil.getContext();
            if (context != null) {
                try {
                    context.registerReceiver(this, new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
                    registeredContext = context;
                } catch (Exception e) {
                    Logger.warn("Cannot watch the device idle mode: " + e.getMessage());
                }
            }
        }
    }

    public synchronized void removeListener(Observer observer) {
        observers.remove(observer);
        if (observers.isEmpty()) {
            unregister();
        }
    }

    /** Drops every observer and stops watching. */
    public synchronized void shutdown() {
        observers.clear();
        unregister();
    }

    private void unregister() {
        if (registeredContext != null) {
            try {
                registeredContext.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
            }
            registeredContext = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean okay = pm == null || !pm.isDeviceIdleMode();
        for (Observer observer : observers) {
            try {
                observer.isOkay(okay);
            } catch (Exception e) {
                Logger.warn("Event observer failed: " + e.getMessage());
            }
        }
    }
}
