/*
 * Koin definition that builds a DrmFallbackHandler from the DrmInfoHolder and the ReportListener
 * resolved from the requesting scope.
 */
package app.player2;

import app.drm2.DrmFallbackHandler;
import app.drm2.DrmInfoHolder;

import app.viper.core.ReportListener;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

public final class TrackerDefinition extends Lambda<DrmFallbackHandler> implements Function2<Scope, DefinitionParameters, DrmFallbackHandler> {
    public static final TrackerDefinition INSTANCE = new TrackerDefinition();

    public TrackerDefinition() {
        super(2);
    }

    @Override
    public final DrmFallbackHandler invoke(Scope single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Both are looked up by type with no qualifier, and resolution fails if either type has no
        // definition. Registered as a single, this runs once, so the handler keeps the first
        // instances it received.
        return new DrmFallbackHandler((DrmInfoHolder) single.get(Reflection.getOrCreateKotlinClass(DrmInfoHolder.class), null, null), (ReportListener) single.get(Reflection.getOrCreateKotlinClass(ReportListener.class), null, null));
    }
}
