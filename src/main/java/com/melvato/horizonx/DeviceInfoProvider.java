package com.melvato.horizonx;

import android.content.ComponentCallbacks;

import app.viper.core.EnabledFlag;

import pu.a_2;

import qu.l_2;
import qu.z_2;

/**
 * e() resolves an EnabledFlag, not a device-info type, through wv.a_2.a(owner). PIPActivity passes
 * null qualifier and parameters.
 */
public final class DeviceInfoProvider extends l_2 implements a_2 {
    public final ComponentCallbacks owner;

    public final fw.a_2 qualifier;

    public final a_2 parameters;

    public DeviceInfoProvider(ComponentCallbacks componentCallbacks, fw.a_2 qualifier, a_2 parameters) {
        super(0);
        this.owner = componentCallbacks;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object e() {
        ComponentCallbacks componentCallbacks = this.owner;
        return wv.a_2.a(componentCallbacks).b().d(z_2.b(EnabledFlag.class), this.qualifier, this.parameters);
    }
}
