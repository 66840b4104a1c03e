package di;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.DefinitionFactory;
import org.koin.core.definition.Kind;
import org.koin.core.definition.Options;
import app.viper.core.ClientConfigurer;
import app.viper.core.EnabledFlag;
import app.viper.core.LaunchConfig;
import kotlin.Unit;
import org.koin.core.module.Module;
import plugin.EngineAttachment;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class PlaybackModuleDefinition extends Lambda implements Function1 {


    public static final PlaybackModuleDefinition INSTANCE = new PlaybackModuleDefinition();


    public PlaybackModuleDefinition() {
        super(1);
    }

    /**
     * Registers four bindings. LaunchConfig is a factory, so each lookup builds a new one; the
     * other three are singles.
     */
    public final void configure(Module module) {
        Intrinsics.checkNotNullParameter(module, "$this$module");

        DefinitionFactory definitions = DefinitionFactory.INSTANCE;
        BeanDefinition m5 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(LaunchConfig.class));
        m5.setDefinition(MediaFactory.instance);
        m5.setKind(Kind.Factory);
        module.declareDefinition(m5, new Options(false, false));

        BeanDefinition m = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(EngineAttachment.class));
        // This is the di PlayerServiceFactory, which yields a PlayerPlugin, not the calrolin one
        // that yields a ConvivaTracker.
        m.setDefinition(PlayerServiceFactory.instance);
        m.setKind(Kind.Single);
        module.declareDefinition(m, new Options(false, false));

        BeanDefinition m3 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(EnabledFlag.class));
        m3.setDefinition(ControllerFactory.instance);
        m3.setKind(Kind.Single);
        module.declareDefinition(m3, new Options(false, false));

        BeanDefinition m4 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(ClientConfigurer.class));
        m4.setDefinition(QueueFactory.instance);
        m4.setKind(Kind.Single);
        module.declareDefinition(m4, new Options(false, false));

    }


    @Override
    public Object invoke(Object receiver) {
        configure((Module) receiver);
        return Unit.INSTANCE;
    }
}
