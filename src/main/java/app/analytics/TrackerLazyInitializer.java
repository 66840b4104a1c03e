/*
 * Supplies the ConvivaReporter that AnalyticsPlugin wraps in a kotlin.Lazy: when invoked, it looks
 * the reporter up in the Koin scope captured at construction.
 */
package app.analytics;

import app.conviva.ConvivaReporter;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Lazy provider for retrieving an instance of {@link ConvivaReporter}
 * from the Koin dependency injection scope.
 */
public final class TrackerLazyInitializer extends Lambda<Object> implements kotlin.jvm.functions.Function0<Object>
{
    public final org.koin.core.scope.Scope scope;

    public final org.koin.core.qualifier.Qualifier qualifier;

    public final kotlin.jvm.functions.Function0<org.koin.core.parameter.DefinitionParameters> parameters;

    public TrackerLazyInitializer(org.koin.core.scope.Scope scope,
        org.koin.core.qualifier.Qualifier qualifier,
        kotlin.jvm.functions.Function0<org.koin.core.parameter.DefinitionParameters> parameters)
    {
        // Arity 0 marks this as a no-argument function, which is the shape kotlin.LazyKt.lazy
        // expects.
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke()
    {
        // Each invoke does a fresh scope lookup, with the qualifier and parameters left null as
        // AnalyticsPlugin builds it.
        return this.scope.get(Reflection.getOrCreateKotlinClass(ConvivaReporter.class), qualifier, parameters);
    }
}
