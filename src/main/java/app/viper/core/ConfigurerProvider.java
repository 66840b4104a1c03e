package app.viper.core;

import qu.l_2;
import qu.z_2;

/**
 * Deferred lookup of ClientConfigurer in the given scope; the qualifier and default may be null.
 */
public final class ConfigurerProvider extends l_2 implements pu.a_2 {

    public final hw.a_2 scope;
    public final fw.a_2 qualifier;
    public final pu.a_2 defaultValue;

    public ConfigurerProvider(hw.a_2 qscope, fw.a_2 qualifier, pu.a_2 supplier) {
        super(0);
        this.scope = qscope;
        this.qualifier = qualifier;
        this.defaultValue = supplier;
    }

    @Override
    public final Object e() {
        hw.a_2 scope = this.scope;
        fw.a_2 qualifier = this.qualifier;
        // Resolution happens each time e() is called.
        return scope.d(z_2.b(ClientConfigurer.class), qualifier, this.defaultValue);
    }
}
