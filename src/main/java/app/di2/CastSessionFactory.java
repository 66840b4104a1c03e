/*
 * A Koin factory lambda that builds AssetStateStreamHandler. It takes VirtuosoHolder and the
 * shared CoroutineScopeHolder from the scope and pairs them with the default and main coroutine
 * dispatchers.
 */
package app.di2;

import app.expiry.AssetStateStreamHandler;

import app.offline2.VirtuosoHolder;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.scope.Scope;

public final class CastSessionFactory extends Lambda<AssetStateStreamHandler> implements Function2<Scope, org.koin.core.parameter.DefinitionParameters, AssetStateStreamHandler> {
    public static final CastSessionFactory INSTANCE = new CastSessionFactory();

    public CastSessionFactory() {
        super(2);
    }

    @Override // Function2
    public final AssetStateStreamHandler invoke(Scope scope, org.koin.core.parameter.DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");
        // Both scope lookups happen when the handler is first requested. A missing binding fails
        // there, and the handler runs under the same job as every other user of
        // CoroutineScopeHolder.
        return new AssetStateStreamHandler((VirtuosoHolder) scope.get(Reflection.getOrCreateKotlinClass(VirtuosoHolder.class), null, null), (CoroutineScopeHolder) scope.get(Reflection.getOrCreateKotlinClass(CoroutineScopeHolder.class), null, null), kotlinx.coroutines.Dispatchers.getDefault(), kotlinx.coroutines.Dispatchers.getMain());
    }
}
