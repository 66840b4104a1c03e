/*
 * Deferred Koin lookup of an EnabledFlag. The object is built from the owning component, a
 * qualifier and a parameter supplier, and nothing is resolved until invoke() runs. PIPActivity
 * wraps it in LazyKt.lazy, so the root scope is queried once, the first time getEnabledFlag() is
 * called.
 */
package com.melvato.horizonx;

import android.content.ComponentCallbacks;

import app.viper.core.EnabledFlag;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * invoke() resolves an EnabledFlag, not a device-info type, through org.koin.android.ext.android.ComponentCallbackExtKt.getKoin(owner). PIPActivity passes
 * null qualifier and parameters.
 */
public final class DeviceInfoProvider extends Lambda implements Function0 {
    /**
     * Used only to find the Koin container in invoke().
     */
    public final ComponentCallbacks owner;

    public final org.koin.core.qualifier.Qualifier qualifier;

    public final Function0 parameters;

    public DeviceInfoProvider(ComponentCallbacks componentCallbacks, org.koin.core.qualifier.Qualifier qualifier, Function0 parameters) {
        super(0);
        this.owner = componentCallbacks;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        return org.koin.android.ext.android.ComponentCallbackExtKt.getKoin(this.owner).getRootScope().get(Reflection.getOrCreateKotlinClass(EnabledFlag.class), this.qualifier, this.parameters);
    }
}
