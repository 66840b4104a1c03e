package app.analytics;

import app.conviva.ConvivaReporter;

import qu.l_2;
import qu.z_2;

/**
 * Lazy provider for retrieving an instance of {@link ConvivaReporter}
 * from the Koin dependency injection scope.
 */
public final class TrackerLazyInitializer extends l_2 implements pu.a_2
{
    public final hw.a_2 scope;

    public final fw.a_2 qualifier;

    public final pu.a_2 parameters;

    public TrackerLazyInitializer(hw.a_2 scope,
        fw.a_2 qualifier,
        pu.a_2 parameters)
    {
        // Arity 0: this is a no-argument function.
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    /**
     * Called by the lazy holder on first access. It resolves ConvivaReporter by type, using the
     * qualifier and parameters given at construction.
     */
    @Override
    public final Object e()
    {
        return this.scope.d(z_2.b(ConvivaReporter.class), qualifier, parameters);
    }
}
