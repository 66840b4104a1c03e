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
     * Writes the same fixed values into the settings object from virtuoso.g() on every call.
     */
    public final void applyDefaults() {
        ISettings iSettings = this.virtuoso.getSettings();
        iSettings.r(0.0f);
        iSettings.K(1);
        iSettings.L(Long.MAX_VALUE);
        iSettings.c(3);
        iSettings.O(3);
        iSettings.s(true);
        iSettings.h(false);
    }
}
