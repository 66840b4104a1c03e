/*
 * A Koin factory lambda that supplies the OfflinePreferences binding. It returns a
 * CastRepositoryImpl built only from the Android context held by the scope.
 */
package app.di2;

import app.preferences.CastRepositoryImpl;
import app.preferences.OfflinePreferences;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.scope.Scope;

public final class CastRepositoryFactory extends Lambda<OfflinePreferences> implements Function2<Scope, org.koin.core.parameter.DefinitionParameters, OfflinePreferences> {
    public static final CastRepositoryFactory INSTANCE = new CastRepositoryFactory();

    public CastRepositoryFactory() {
        super(2);
    }

    @Override // Function2
    public final OfflinePreferences invoke(Scope scope, org.koin.core.parameter.DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");
        // The declared return type is OfflinePreferences, so callers see only that interface and
        // not the concrete class.
        return new CastRepositoryImpl(org.koin.android.ext.koin.ModuleExtKt.androidContext(scope));
    }
}
