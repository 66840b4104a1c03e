/*
 * Lazy initializer that fetches the shared PlayerHolder from Koin's root scope. Construction only
 * captures its inputs, and the lookup runs when invoke() is called. Because PIPActivity wraps it
 * in LazyKt.lazy, every getPlayerManager() call in that activity returns the holder obtained on
 * first access.
 */
package com.melvato.horizonx;

import android.content.ComponentCallbacks;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import player.PlayerHolder;

/**
 * invoke() asks org.koin.android.ext.android.ComponentCallbackExtKt.getKoin(owner) for a PlayerHolder, passing qualifier and parameters. PIPActivity
 * passes null for both.
 */
public final class PlayerManagerProvider extends Lambda implements Function0 {
    public final ComponentCallbacks owner;

    public final org.koin.core.qualifier.Qualifier qualifier;

    public final Function0 parameters;

    public PlayerManagerProvider(ComponentCallbacks componentCallbacks, org.koin.core.qualifier.Qualifier qualifier, Function0 parameters) {
        super(0);
        this.owner = componentCallbacks;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        // The holder's Java class is turned into a KClass because the scope lookup is keyed by
        // Kotlin class.
        return org.koin.android.ext.android.ComponentCallbackExtKt.getKoin(this.owner).getRootScope().get(Reflection.getOrCreateKotlinClass(PlayerHolder.class), this.qualifier, this.parameters);
    }
}
