package com.melvato.horizonx;

import android.content.ComponentCallbacks;

import metrics.MetricsReporter;

import pu.a_2;

import qu.l_2;
import qu.z_2;

/**
 * e() resolves a MetricsReporter, not a settings type, through wv.a_2.a(owner). PIPActivity passes
 * null qualifier and parameters.
 */
public final class AppSettingsProvider extends l_2 implements a_2 {
    public final ComponentCallbacks owner;

    public final fw.a_2 qualifier;

    public final a_2 parameters;

    public AppSettingsProvider(ComponentCallbacks componentCallbacks, fw.a_2 qualifier, a_2 parameters) {
        super(0);
        this.owner = componentCallbacks;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object e() {
        ComponentCallbacks componentCallbacks = this.owner;
        return wv.a_2.a(componentCallbacks).b().d(z_2.b(MetricsReporter.class), this.qualifier, this.parameters);
    }
}
