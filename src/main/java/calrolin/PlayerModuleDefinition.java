/*
 * Builds the Koin module body for the ConvivaReporter definition. PlayerModuleHolder passes
 * INSTANCE to module(), which calls invoke with the new Module; invoke casts the receiver and runs
 * configure, which only registers the definition and builds nothing.
 */
package calrolin;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.DefinitionFactory;
import org.koin.core.definition.Kind;
import org.koin.core.definition.Options;
import app.conviva.ConvivaReporter;
import app.viper.core.ReportListener;
import kotlin.Unit;
import org.koin.core.module.Module;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Registers ConvivaReporter as a single built by the calrolin PlayerServiceFactory.
 */
public final class PlayerModuleDefinition extends Lambda implements Function1 {

    public static final PlayerModuleDefinition INSTANCE = new PlayerModuleDefinition();

    public PlayerModuleDefinition() {
        super(1);
    }

    public final void configure(Module module) {
        Intrinsics.checkNotNullParameter(module, "$this$module");

        DefinitionFactory definitions = DefinitionFactory.INSTANCE;
        BeanDefinition convivaReporter = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(ConvivaReporter.class));
        // This is the calrolin factory, not the same-named class in package di.
        convivaReporter.setDefinition(PlayerServiceFactory.instance);
        convivaReporter.setKind(Kind.Single);
        // Options(false, false) means the reporter is built on first request rather than at
        // container start, and this definition may not override an earlier ConvivaReporter
        // definition.
        module.declareDefinition(convivaReporter, new Options(false, false));
        // Adds ReportListener as a secondary type, so a get for either ReportListener or
        // ConvivaReporter returns the same cached instance.
        org.koin.dsl.DefinitionBindingKt.bind(convivaReporter, Reflection.getOrCreateKotlinClass(ReportListener.class));

    }


    @Override
    public Object invoke(Object receiver) {
        configure((Module) receiver);
        return Unit.INSTANCE;
    }
}
