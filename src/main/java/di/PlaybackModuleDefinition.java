package di;

import app.di.BeanDefinition;
import app.di.Definitions;
import app.di.Kind;
import app.di.Options;
import app.viper.core.ClientConfigurer;
import app.viper.core.EnabledFlag;
import app.viper.core.LaunchConfig;
import core.types.Unit;
import dw.Module;
import plugin.EngineAttachment;
import pu.Function1;
import qu.Intrinsics;
import qu.Lambda;
import qu.Reflection;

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
        Intrinsics.f(module, "$this$module");

        Definitions definitions = Definitions.INSTANCE;
        BeanDefinition m5 = new BeanDefinition(null, null, Reflection.b(LaunchConfig.class));
        m5.setDefinition(MediaFactory.instance);
        m5.setKind(Kind.Factory);
        module.a(m5, new Options(false, false, 1, null));

        BeanDefinition m = new BeanDefinition(null, null, Reflection.b(EngineAttachment.class));
        // This is the di PlayerServiceFactory, which yields a PlayerPlugin, not the calrolin one
        // that yields a ConvivaTracker.
        m.setDefinition(PlayerServiceFactory.instance);
        m.setKind(Kind.Single);
        module.a(m, new Options(false, false));

        BeanDefinition m3 = new BeanDefinition(null, null, Reflection.b(EnabledFlag.class));
        m3.setDefinition(ControllerFactory.instance);
        m3.setKind(Kind.Single);
        module.a(m3, new Options(false, false));

        BeanDefinition m4 = new BeanDefinition(null, null, Reflection.b(ClientConfigurer.class));
        m4.setDefinition(QueueFactory.instance);
        m4.setKind(Kind.Single);
        module.a(m4, new Options(false, false));

    }


    @Override
    public Object invoke(Object receiver) {
        configure((Module) receiver);
        return Unit.INSTANCE;
    }
}
