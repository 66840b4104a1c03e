package com.melvato.horizonx;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

import app.volume2.Player;

/**
 * Lazy source of the Player behind MainActivity.getPlayerSettings(). It runs once, on first
 * access.
 */
public final class SettingsFactory extends Lambda implements Function0 {
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public SettingsFactory(Scope call, Qualifier secondCall, Function0 thirdCall) {
        super(0);
        this.scope = call;
        this.qualifier = secondCall;
        this.parameters = thirdCall;
    }

    /**
     * Looks up Player in the captured scope, passing qualifier and parameters through unchanged.
     * An unresolved definition throws here.
     */
    @Override
    public final Object invoke() {
        Scope injectScope = this.scope;
        Qualifier injectQualifier = this.qualifier;
        Function0 injectParameters = this.parameters;
        Object instance = injectScope.get(Reflection.getOrCreateKotlinClass(Player.class), injectQualifier, injectParameters);
        return instance;
    }
}
