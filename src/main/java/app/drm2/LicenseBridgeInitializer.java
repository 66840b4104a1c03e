package app.drm2;

import app.viper.core.Executor2;

import qu.l_2;
import qu.z_2;

public final class LicenseBridgeInitializer extends l_2 implements pu.a_2
{
    public final hw.a_2 scope;

    public final fw.a_2 qualifier;

    public final pu.a_2 parameters;

    public LicenseBridgeInitializer(hw.a_2 scope,
        fw.a_2 qualifier,
        pu.a_2 parameters)
    {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    /**
     * Called by the lazy holder on first access. It resolves Executor2 by type from the captured
     * scope.
     */
    @Override
    public final Object e()
    {
        return this.scope.d(z_2.b(Executor2.class), qualifier, parameters);
    }
}
