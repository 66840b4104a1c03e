/*
 * A Koin factory lambda that makes the single CoroutineScopeHolder. It takes nothing from the
 * scope and ignores its definition parameters.
 */
package app.di2;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.scope.Scope;

public final class AppScopeFactory extends Lambda<CoroutineScopeHolder> implements Function2<Scope, org.koin.core.parameter.DefinitionParameters, CoroutineScopeHolder> {
    public static final AppScopeFactory INSTANCE = new AppScopeFactory();

    public AppScopeFactory() {
        super(2);
    }

    @Override // Function2
    public final CoroutineScopeHolder invoke(Scope scope, org.koin.core.parameter.DefinitionParameters parameters) {
        // Both checks throw on null before anything is built, even though neither argument is
        // otherwise used here.
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");
        return new CoroutineScopeHolder();
    }
}
