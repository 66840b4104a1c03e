package app.offline2;

import app.cast.CastPlayer;
import qu.z_2;

/**
 * Resolves CastPlayer from the given Koin scope; OfflinePlugin supplies null qualifier and
 * parameters here.
 */
public final class CastPlayerProvider extends qu.l_2 implements pu.a_2 {
    public final hw.a_2 scope;
    public final fw.a_2 qualifier;
    public final pu.a_2 parameters;

    public CastPlayerProvider(hw.a_2 scope, fw.a_2 qualifier, pu.a_2 parameters) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object e() {
        return this.scope.d(z_2.b(CastPlayer.class), this.qualifier, this.parameters);
    }
}
