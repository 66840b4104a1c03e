/*
 * Resolves the CoroutineScopeHolder from a Koin scope on invoke; OfflinePlugin hands the result to
 * nearly every stream and call handler through one cached Lazy.
 */
package app.offline2;

import app.di2.CoroutineScopeHolder;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import org.koin.core.scope.Scope;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;

public final class CoroutineScopeHolderProvider extends Lambda implements Function0 {
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public CoroutineScopeHolderProvider(Scope scope, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    /**
     * Qualifier and parameters are stored as given and forwarded unchanged, so null for both means
     * the unqualified definition.
     */
    @Override
    public final Object invoke() {
        return this.scope.get(Reflection.getOrCreateKotlinClass(CoroutineScopeHolder.class), this.qualifier, this.parameters);
    }
}
