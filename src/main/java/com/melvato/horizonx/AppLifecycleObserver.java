/*
 * Ties an EnabledFlag to a lifecycle, enabling it on each ON_START and disabling it on each
 * ON_STOP of the owner passed to the constructor. The flag is resolved lazily from Koin's root
 * scope, and the observer registers itself during construction, so callers only need to create it.
 */
package com.melvato.horizonx;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.viper.core.EnabledFlag;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.koin.core.scope.Scope;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.KoinComponent;

public final class AppLifecycleObserver implements LifecycleObserver, KoinComponent {
    public final Lazy enabledFlag;

    public AppLifecycleObserver(LifecycleOwner lifeCycleOwner) {
        // The root scope is resolved up front; the flag itself is looked up on first use.
        Scope scope = getKoin().getRootScope();
        enabledFlag = LazyKt.lazy(new Function0<EnabledFlag>() {
            @Override
            public EnabledFlag invoke() {
                return (EnabledFlag) scope.get(Reflection.getOrCreateKotlinClass(EnabledFlag.class), null, null);
            }
        });
        // If the owner is already started when this runs, ON_START is dispatched right away and
        // the flag is enabled immediately.
        lifeCycleOwner.getLifecycle().addObserver(this);
    }

    public final EnabledFlag getEnabledFlag() {
        return (EnabledFlag) this.enabledFlag.getValue();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onStart() {
        getEnabledFlag().enable();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onStop() {
        getEnabledFlag().disable();
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
