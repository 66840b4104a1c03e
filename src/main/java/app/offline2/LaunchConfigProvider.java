package app.offline2;

import app.viper.core.LaunchConfig;
import qu.z_2;

/**
 * Resolves LaunchConfig from the given Koin scope; OfflinePlugin passes null for both qualifier
 * and parameters.
 */
public final class LaunchConfigProvider extends qu.l_2 implements pu.a_2 {
    public final hw.a_2 scope;
    public final fw.a_2 qualifier;
    public final pu.a_2 parameters;

    public LaunchConfigProvider(hw.a_2 scope, fw.a_2 qualifier, pu.a_2 parameters) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object e() {
        return this.scope.d(z_2.b(LaunchConfig.class), this.qualifier, this.parameters);
    }
}
