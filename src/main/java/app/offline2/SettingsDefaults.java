/*
 * Holds a Virtuoso and, on request, writes a fixed set of download and playback settings into it.
 * No value depends on input or stored state.
 */
package app.offline2;

import com.briridor.virtuososdk.client.ISettings;
import com.briridor.virtuososdk.client.Virtuoso;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsDefaults {
    public final Virtuoso virtuoso;

    public SettingsDefaults(Virtuoso virtuoso) {
        Intrinsics.checkNotNullParameter(virtuoso, "virtuoso");
        this.virtuoso = virtuoso;
    }

    /**
     * Writes the same fixed values into the settings object from virtuoso.getSettings() on every call.
     */
    public final void applyDefaults() {
        ISettings iSettings = this.virtuoso.getSettings();
        iSettings.setPlaybackRate(0.0f);
        iSettings.setRetryLimit(1);
        // Long.MAX_VALUE is the largest value a long can hold, so no greater expiry interval can
        // be set.
        iSettings.setExpiryInterval(Long.MAX_VALUE);
        iSettings.setMaxBitrate(3);
        iSettings.setConcurrentLimit(3);
        iSettings.setRoamingAllowed(true);
        iSettings.setDebug(false);
    }
}
