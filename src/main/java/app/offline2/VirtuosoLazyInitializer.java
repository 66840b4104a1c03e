/*
 * Zero-argument function handed to Kotlin's lazy. On first evaluation it asks the stored Koin
 * scope for the VirtuosoHolder binding, passing the stored qualifier and defaultValue, which
 * EngineStarter sets to null.
 */
package app.offline2;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import org.koin.core.scope.Scope;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;

public final class VirtuosoLazyInitializer extends Lambda implements Function0 {
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 defaultValue;

    public VirtuosoLazyInitializer(Scope scope, Qualifier qualifier, Function0 defaultValue) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.defaultValue = defaultValue;
    }

    @Override
    public final Object invoke() {
        return this.scope.get(Reflection.getOrCreateKotlinClass(VirtuosoHolder.class), this.qualifier, this.defaultValue);
    }
}
