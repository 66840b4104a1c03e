/*
 * Koin single definition that builds a DataSourceFactoryImpl around the Android context registered
 * with Koin.
 */
package app.player2;

import app.datasource.DataSourceFactory;
import app.datasource.DataSourceFactoryImpl;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

public final class DataSourceFactoryDefinition extends Lambda<DataSourceFactory> implements Function2<Scope, DefinitionParameters, DataSourceFactory> {
    public static final DataSourceFactoryDefinition INSTANCE = new DataSourceFactoryDefinition();

    public DataSourceFactoryDefinition() {
        super(2);
    }

    @Override
    public final DataSourceFactory invoke(Scope single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Its result is the DataSourceFactory that PlayerDefinition resolves for every new
        // VolumeController, so all players created through Koin share this one instance.
        return new DataSourceFactoryImpl(ModuleExtKt.androidContext(single));
    }
}
