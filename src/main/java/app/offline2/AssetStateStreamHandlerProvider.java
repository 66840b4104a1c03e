package app.offline2;

import app.expiry.AssetStateStreamHandler;
import qu.z_2;

/**
 * Resolves AssetStateStreamHandler from the given Koin scope, passing the qualifier and parameters
 * through, which OfflinePlugin sets to null.
 */
public final class AssetStateStreamHandlerProvider extends qu.l_2 implements pu.a_2 {
    public final hw.a_2 scope;
    public final fw.a_2 qualifier;
    public final pu.a_2 parameters;

    public AssetStateStreamHandlerProvider(hw.a_2 scope, fw.a_2 qualifier, pu.a_2 parameters) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object e() {
        return this.scope.d(z_2.b(AssetStateStreamHandler.class), this.qualifier, this.parameters);
    }
}
