package app.offline2;

import app.offline.OfflineConfig;
import com.briridor.virtuososdk.client.ISettings;
import com.briridor.virtuososdk.client.Virtuoso;

public final class SettingsApplier {
    public final Virtuoso virtuoso;

    public SettingsApplier(Virtuoso virtuoso) {
        qu.k_2.f(virtuoso, "virtuoso");
        this.virtuoso = virtuoso;
    }

    /**
     * Copies the storage limits and the DPS flag from config. disableExpiry sends -1 to j,
     * otherwise 0.
     */
    public final void applyConfig(OfflineConfig config, boolean disableExpiry) {
        qu.k_2.f(config, "config");
        ISettings iSettings = this.virtuoso.g();
        iSettings.o(config.getMaximumStorage());
        iSettings.t(config.getMinimalHeadroom());
        iSettings.e(config.isUseDps());
        iSettings.j(disableExpiry ? -1L : 0L);
    }
}
