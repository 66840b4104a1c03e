/*
 * A Koin factory lambda that builds the single CastEventBus from the Android context stored in the
 * Koin scope.
 */
package app.di2;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import license.CastEventBus;

import org.koin.core.scope.Scope;

public final class EventBusFactory extends Lambda<CastEventBus> implements Function2<Scope, org.koin.core.parameter.DefinitionParameters, CastEventBus> {
    public static final EventBusFactory INSTANCE = new EventBusFactory();

    public EventBusFactory() {
        super(2);
    }

    @Override // Function2
    public final CastEventBus invoke(Scope scope, org.koin.core.parameter.DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");
        // androidContext throws if Koin was started without an Android context, so the bus cannot
        // be built before that setup.
        return new CastEventBus(org.koin.android.ext.koin.ModuleExtKt.androidContext(scope));
    }
}
