package app.di2;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.scope.Scope;

public final class AppScopeFactory extends Lambda<CoroutineScopeHolder> implements Function2<Scope, ew.a_2, CoroutineScopeHolder> {
    public static final AppScopeFactory INSTANCE = new AppScopeFactory();

    public AppScopeFactory() {
        super(2);
    }

    /**
     * Creates a new holder with its own job. Because the kind is Single, this runs at most once
     * per container.
     */
    @Override // Function2
    public final CoroutineScopeHolder invoke(Scope scope, ew.a_2 parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");
        return new CoroutineScopeHolder();
    }
}
