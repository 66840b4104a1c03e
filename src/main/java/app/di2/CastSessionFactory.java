package app.di2;

import app.expiry.AssetStateStreamHandler;

import app.offline2.VirtuosoHolder;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.scope.Scope;

public final class CastSessionFactory extends Lambda<AssetStateStreamHandler> implements Function2<Scope, ew.a_2, AssetStateStreamHandler> {
    public static final CastSessionFactory INSTANCE = new CastSessionFactory();

    public CastSessionFactory() {
        super(2);
    }

    @Override // Function2
    public final AssetStateStreamHandler invoke(Scope scope, ew.a_2 parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");
        // Mask 12 is 4 + 8, so the third and fourth constructor arguments, passed as null, take
        // their defaults. The shared holder goes in as the second argument.
        return new AssetStateStreamHandler((VirtuosoHolder) scope.d(Reflection.getOrCreateKotlinClass(VirtuosoHolder.class), null, null), (CoroutineScopeHolder) scope.d(Reflection.getOrCreateKotlinClass(CoroutineScopeHolder.class), null, null), null, null, 12, null);
    }
}
