/*
 * Builds the licence-provider factory when Koin resolves it: Koin calls invoke with the requesting
 * scope and its definition parameters, and each call returns a fresh factory without reading
 * either argument.
 */
package app.player2;

import drm.license.LicenseProviderFactory;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

/**
 * The licence-provider factory that HorizonPlaybackController looks up (a single: it holds no state).
 */
public final class LicenseProviderFactoryDefinition extends Lambda<LicenseProviderFactory> implements Function2<Scope, DefinitionParameters, LicenseProviderFactory> {
    public static final LicenseProviderFactoryDefinition INSTANCE = new LicenseProviderFactoryDefinition();

    public LicenseProviderFactoryDefinition() {
        // 2 is this function's arity, matching the scope and parameters that invoke takes.
        super(2);
    }

    @Override
    public final LicenseProviderFactory invoke(Scope scope, DefinitionParameters it) {
        // Throws before anything is built when Koin passes a null scope or null parameters.
        Intrinsics.checkNotNullParameter(scope, "$this$definition");
        Intrinsics.checkNotNullParameter(it, "it");
        return new LicenseProviderFactory();
    }
}
