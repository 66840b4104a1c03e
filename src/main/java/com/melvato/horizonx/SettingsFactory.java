/*
 * Resolves the app.volume2 Player from a Koin scope when invoked. MainActivity's playerSettings
 * lazy uses it together with ParametersFactory, so the lookup carries one null parameter.
 */
package com.melvato.horizonx;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

import app.volume2.Player;

public final class SettingsFactory extends Lambda implements Function0 {
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public SettingsFactory(Scope scope, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        // The qualifier is null here, so the unqualified Player binding is used.
        return this.scope.get(Reflection.getOrCreateKotlinClass(Player.class), this.qualifier, this.parameters);
    }
}
