/*
 * Formats a platform NetworkInfo into a single info-level log line, or writes a fixed line when
 * there is no network info.
 */
package connectivity;

import android.net.NetworkInfo;

import com.briridor.common.utility.Logger;

/**
 * Writes the state of the active network to the SDK log (at service start).
 */
public final class NetworkInfoLogger {

    private NetworkInfoLogger() {
    }

    public static void log(NetworkInfo info) {
        if (info == null) {
            Logger.info("Network: no active network");
            return;
        }
        // The subtype is appended only when its name is non-null and non-empty, and extra info
        // only when it is non-null, so an entry with neither prints no " / " or "extra" part.
        Logger.info("Network: type " + info.getTypeName() + " (" + info.getType() + ")"
                + (info.getSubtypeName() != null && !info.getSubtypeName().isEmpty() ? " / " + info.getSubtypeName() : "")
                + ", state " + info.getState() + " (" + info.getDetailedState() + ")"
                + ", connected " + info.isConnected() + ", available " + info.isAvailable()
                + ", roaming " + info.isRoaming() + ", failover " + info.isFailover()
                + (info.getExtraInfo() != null ? ", extra " + info.getExtraInfo() : ""));
    }
}
