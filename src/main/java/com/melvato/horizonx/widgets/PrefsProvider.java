package com.melvato.horizonx.widgets;

import app.widget2.WidgetPreferences;

import qu.l_2;
import qu.z_2;

/**
 * Looks up WidgetPreferences in the given scope. WidgetsRebootBroadcastReceiver passes null
 * qualifier and parameters.
 */
public final class PrefsProvider extends l_2 implements pu.a_2 {
    public final hw.a_2 scope;

    public final fw.a_2 qualifier;

    public final pu.a_2 parameters;

    public PrefsProvider(hw.a_2 scope, fw.a_2 qualifier, pu.a_2 parameters) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object e() {
        hw.a_2 scope = this.scope;
        return scope.d(z_2.b(WidgetPreferences.class), this.qualifier, this.parameters);
    }
}
