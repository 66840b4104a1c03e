/*
 * Koin definition lambda that returns a new DrmInfoHolder; it is bound as a single, so the same
 * holder reaches DrmFallbackHandler and any other consumer.
 */
package app.player2;

import app.drm2.DrmInfoHolder;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

public final class AnalyticsStoreDefinition extends Lambda<DrmInfoHolder> implements Function2<Scope, DefinitionParameters, DrmInfoHolder> {
    public static final AnalyticsStoreDefinition INSTANCE = new AnalyticsStoreDefinition();

    public AnalyticsStoreDefinition() {
        super(2);
    }

    @Override
    public final DrmInfoHolder invoke(Scope single, DefinitionParameters it) {
        // Neither the scope nor the parameters are used; these checks only reject null arguments.
        Intrinsics.checkNotNullParameter(single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        return new DrmInfoHolder();
    }
}
