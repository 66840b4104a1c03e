/*
 * A Koin factory lambda that builds ErrorStreamHandler. It takes the shared CoroutineScopeHolder
 * as its coroutine scope and uses the main dispatcher.
 */
package app.di2;

import app.offline.callhandlers.ErrorStreamHandler;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import kotlinx.coroutines.CoroutineScope;

import org.koin.core.scope.Scope;

public final class ControllerFactory extends Lambda<ErrorStreamHandler> implements Function2<Scope, org.koin.core.parameter.DefinitionParameters, ErrorStreamHandler> {
    public static final ControllerFactory INSTANCE = new ControllerFactory();

    public ControllerFactory() {
        super(2);
    }

    @Override // Function2
    public final ErrorStreamHandler invoke(Scope scope, org.koin.core.parameter.DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");
        // The cast to CoroutineScope works because CoroutineScopeHolder implements that interface.
        // Cancelling the holder's job therefore also stops work this handler has launched.
        return new ErrorStreamHandler((CoroutineScope) scope.get(Reflection.getOrCreateKotlinClass(CoroutineScopeHolder.class), null, null), kotlinx.coroutines.Dispatchers.getMain());
    }
}
