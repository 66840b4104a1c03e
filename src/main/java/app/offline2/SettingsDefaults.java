package app.offline2;

import com.briridor.virtuososdk.client.ISettings;
import com.briridor.virtuososdk.client.Virtuoso;

public final class SettingsDefaults {
    public final Virtuoso virtuoso;

    public SettingsDefaults(Virtuoso virtuoso) {
        qu.k_2.f(virtuoso, "virtuoso");
        this.virtuoso = virtuoso;
    }

    /**
     * Writes the same fixed values into the settings object from virtuoso.g() on every call.
     */
    public final void applyDefaults() {
        ISettings iSettings = this.virtuoso.g();
        iSettings.r(0.0f);
        iSettings.K(1);
        iSettings.L(Long.MAX_VALUE);
        iSettings.c(3);
        iSettings.O(3);
        iSettings.s(true);
        iSettings.h(false);
    }
}
