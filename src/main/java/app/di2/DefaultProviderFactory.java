/*
 * A Koin factory lambda that supplies the Startable singleton as a new EngineStarter. It needs
 * nothing from the scope or parameters.
 */
package app.di2;

import app.offline2.EngineStarter;
import app.offline2.Startable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.scope.Scope;

public final class DefaultProviderFactory extends Lambda<Startable> implements Function2<Scope, org.koin.core.parameter.DefinitionParameters, Startable> {
    public static final DefaultProviderFactory INSTANCE = new DefaultProviderFactory();

    public DefaultProviderFactory() {
        super(2);
    }

    @Override // Function2
    public final Startable invoke(Scope scope, org.koin.core.parameter.DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");
        // The declared type is Startable, so consumers resolve it by that interface only.
        return new EngineStarter();
    }
}
