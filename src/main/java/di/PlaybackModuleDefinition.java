/*
 * Declares four playback types for Koin: LaunchConfig as a per-request factory, and
 * EngineAttachment, EnabledFlag and ClientConfigurer as singles, each backed by one of the
 * package's factory objects. PlaybackModule invokes INSTANCE once; invoke casts the receiver to
 * Module and runs configure, which only registers definitions and builds nothing.
 */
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

    public final void configure(Module module) {
        Intrinsics.checkNotNullParameter(module, "$this$module");

        DefinitionFactory definitions = DefinitionFactory.INSTANCE;
        BeanDefinition launchConfig = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(LaunchConfig.class));
        launchConfig.setDefinition(MediaFactory.instance);
        // Kind.Factory: every get for LaunchConfig runs MediaFactory again and returns a new
        // AppConfig.
        launchConfig.setKind(Kind.Factory);
        module.declareDefinition(launchConfig, new Options(false, false));

        BeanDefinition engineAttachment = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(EngineAttachment.class));
        // This is the di PlayerServiceFactory, which yields a PlayerPlugin, not the calrolin one
        // that yields a ConvivaTracker.
        engineAttachment.setDefinition(PlayerServiceFactory.instance);
        // Single: the PlayerViewConnector built on first request is cached and returned for every
        // later EngineAttachment get.
        engineAttachment.setKind(Kind.Single);
        module.declareDefinition(engineAttachment, new Options(false, false));

        BeanDefinition enabledFlag = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(EnabledFlag.class));
        enabledFlag.setDefinition(ControllerFactory.instance);
        enabledFlag.setKind(Kind.Single);
        module.declareDefinition(enabledFlag, new Options(false, false));

        BeanDefinition clientConfigurer = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(ClientConfigurer.class));
        clientConfigurer.setDefinition(QueueFactory.instance);
        clientConfigurer.setKind(Kind.Single);
        // All four use Options(false, false), so none is built at container start and none may
        // override an earlier definition of its type.
        module.declareDefinition(clientConfigurer, new Options(false, false));

    }


    @Override
    public Object invoke(Object receiver) {
        configure((Module) receiver);
        return Unit.INSTANCE;
    }
}
