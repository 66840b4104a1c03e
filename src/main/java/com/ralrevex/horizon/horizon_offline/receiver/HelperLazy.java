package com.ralrevex.horizon.horizon_offline.receiver;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.viper.core.LaunchConfig;

// Resolves LaunchConfig from the given Koin scope.
public final class HelperLazy extends Lambda implements Function0
{
    public final hw.a_2 scope;
    public final fw.a_2 qualifier;
    public final Function0 parameters;

    public HelperLazy(hw.a_2 scope, fw.a_2 qualifier, Function0 parameters)
    {
        super(0);

        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke()
    {
        return scope.d(Reflection.getOrCreateKotlinClass(LaunchConfig.class), qualifier, parameters);
    }
}
