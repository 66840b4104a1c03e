/*
 * Packages a Koin lookup of NotificationStringsPreferences as a zero-argument function for
 * LazyKt.lazy. ServiceForegroundNotificationProvider builds it from the root scope and reads it
 * through getFactory.
 */
package com.ralrevex.horizon.horizon_offline.receiver;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.notifications.NotificationStringsPreferences;
import org.koin.core.scope.Scope;
import org.koin.core.qualifier.Qualifier;

// Resolves NotificationStringsPreferences from the given Koin scope.
public final class FactoryLazy extends Lambda implements Function0
{
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public FactoryLazy(Scope scope, Qualifier qualifier, Function0 parameters)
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
        // With the null qualifier and parameters used by the provider, Koin returns the default
        // definition without parameters.
        return scope.get(Reflection.getOrCreateKotlinClass(NotificationStringsPreferences.class), qualifier, parameters);
    }
}
