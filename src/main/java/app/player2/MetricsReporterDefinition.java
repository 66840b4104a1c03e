/*
 * Koin definition lambda that returns a new MetricsReporterImpl, taking no dependencies from the
 * scope.
 */
package app.player2;

import app.metrics.MetricsReporter;
import app.metrics.MetricsReporterImpl;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

public final class MetricsReporterDefinition extends Lambda<MetricsReporter> implements Function2<Scope, DefinitionParameters, MetricsReporter> {
    public static final MetricsReporterDefinition INSTANCE = new MetricsReporterDefinition();

    public MetricsReporterDefinition() {
        super(2);
    }

    @Override
    public final MetricsReporter invoke(Scope single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // A new object is made per call, but PlayerModuleConfig registers this as a single, so
        // Koin calls it once per container and reuses the result.
        return new MetricsReporterImpl();
    }
}
