package calrolin;

import app.di.BeanDefinition;
import app.di.Definitions;
import app.di.Kind;
import app.di.Options;
import app.conviva.ConvivaReporter;
import app.viper.core.ReportListener;
import core.types.Unit;
import dw.Module;
import pu.Function1;
import qu.Intrinsics;
import qu.Lambda;
import qu.Reflection;

/**
 * Registers ConvivaReporter as a single built by the calrolin PlayerServiceFactory.
 */
public final class PlayerModuleDefinition extends Lambda implements Function1 {

    public static final PlayerModuleDefinition INSTANCE = new PlayerModuleDefinition();

    public PlayerModuleDefinition() {
        super(1);
    }

    public final void configure(Module module) {
        Intrinsics.f(module, "$this$module");

        Definitions definitions = Definitions.INSTANCE;
        BeanDefinition m6 = new BeanDefinition(null, null, Reflection.b(ConvivaReporter.class));
        // This is the calrolin factory, not the same-named class in package di.
        m6.setDefinition(PlayerServiceFactory.instance);
        m6.setKind(Kind.Single);
        module.a(m6, new Options(false, false));
        jw.a_2.a(m6, Reflection.b(ReportListener.class));

    }


    /**
     * The receiver must be a Module, or the cast throws ClassCastException.
     */
    @Override
    public Object invoke(Object receiver) {
        configure((Module) receiver);
        return Unit.INSTANCE;
    }
}
