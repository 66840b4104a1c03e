/*
 * Copies values from an OfflineConfig into the settings object fetched from virtuoso on each call.
 * Nothing is cached, so every applyConfig writes to the current settings.
 */
package app.offline2;

import app.offline.OfflineConfig;
import com.briridor.virtuososdk.client.ISettings;
import com.briridor.virtuososdk.client.Virtuoso;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsApplier {
    public final Virtuoso virtuoso;

    public SettingsApplier(Virtuoso virtuoso) {
        Intrinsics.checkNotNullParameter(virtuoso, "virtuoso");
        this.virtuoso = virtuoso;
    }

    public final void applyConfig(OfflineConfig config, boolean disableExpiry) {
        Intrinsics.checkNotNullParameter(config, "config");
        ISettings iSettings = this.virtuoso.getSettings();
        iSettings.setSyncTime(config.getMaximumStorage());
        iSettings.setCleanupInterval(config.getMinimalHeadroom());
        iSettings.setWifiOnly(config.getUseDps());
        // This is the only value not taken from config: -1 when disableExpiry is true, otherwise
        // 0.
        iSettings.setMinFreeSpace(disableExpiry ? -1L : 0L);
    }
}
