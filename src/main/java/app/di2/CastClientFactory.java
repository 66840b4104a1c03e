/*
 * A Koin factory lambda that builds VirtuosoHolder from the Android context and the
 * OfflinePreferences binding. Resolving the holder therefore builds or reuses the preferences
 * singleton first.
 */
package app.di2;

import app.offline2.VirtuosoHolder;

import app.preferences.OfflinePreferences;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.scope.Scope;

public final class CastClientFactory extends Lambda<VirtuosoHolder> implements Function2<Scope, org.koin.core.parameter.DefinitionParameters, VirtuosoHolder> {
    public static final CastClientFactory INSTANCE = new CastClientFactory();

    public CastClientFactory() {
        super(2);
    }

    @Override // Function2
    public final VirtuosoHolder invoke(Scope scope, org.koin.core.parameter.DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");
        // androidContext fails if the Koin application was started without an Android context.
        // scope.get fails if no OfflinePreferences binding is found.
        return new VirtuosoHolder(org.koin.android.ext.koin.ModuleExtKt.androidContext(scope), (OfflinePreferences) scope.get(Reflection.getOrCreateKotlinClass(OfflinePreferences.class), null, null));
    }
}
