/*
 * Packages a Koin lookup of LaunchConfig as a zero-argument function for LazyKt.lazy.
 * ServiceForegroundNotificationProvider builds it from the root scope and reads it through
 * getHelper.
 */
package com.ralrevex.horizon.horizon_offline.receiver;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.viper.core.LaunchConfig;
import org.koin.core.scope.Scope;
import org.koin.core.qualifier.Qualifier;

// Resolves LaunchConfig from the given Koin scope.
public final class HelperLazy extends Lambda implements Function0
{
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public HelperLazy(Scope scope, Qualifier qualifier, Function0 parameters)
    {
        // Arity 0 matches Function0.
        super(0);

        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke()
    {
        // The stored qualifier and parameters are passed unchanged, so null values request the
        // default definition.
        return scope.get(Reflection.getOrCreateKotlinClass(LaunchConfig.class), qualifier, parameters);
    }
}
