/*
 * A Koin factory lambda that makes the single AssetIdHolder. It uses nothing from the scope or
 * from its definition parameters.
 */
package app.di2;

import app.offline2.AssetIdHolder;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.scope.Scope;

public final class ConfigFactory extends Lambda<AssetIdHolder> implements Function2<Scope, org.koin.core.parameter.DefinitionParameters, AssetIdHolder> {
    public static final ConfigFactory INSTANCE = new ConfigFactory();

    public ConfigFactory() {
        super(2);
    }

    @Override // Function2
    public final AssetIdHolder invoke(Scope scope, org.koin.core.parameter.DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");
        // The no-argument constructor means every consumer shares the one holder the container
        // keeps.
        return new AssetIdHolder();
    }
}
