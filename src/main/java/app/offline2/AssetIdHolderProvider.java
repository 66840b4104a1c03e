/*
 * Zero-argument function that resolves an AssetIdHolder from the Koin scope passed in;
 * OfflinePlugin wraps it in a Lazy that caches the first successful result.
 */
package app.offline2;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import org.koin.core.scope.Scope;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;


public final class AssetIdHolderProvider extends Lambda implements Function0 {
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public AssetIdHolderProvider(Scope scope, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        // With the null qualifier and parameters OfflinePlugin supplies, Koin picks the
        // unqualified AssetIdHolder definition and throws if none is declared.
        return this.scope.get(Reflection.getOrCreateKotlinClass(AssetIdHolder.class), this.qualifier, this.parameters);
    }
}
