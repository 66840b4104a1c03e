/*
 * Contract for a power source: battery level, charger state, PowerListener registration and
 * release.
 */
package connectivity;

public interface NetworkStateSource {
    int getBatteryLevel();

    void addListener(PowerMonitor.PowerListener listener);

    void removeListener(PowerMonitor.PowerListener listener);

    boolean isPowerConnected();

    void release();
}
