/*
 * A Koin module body that registers ten singleton bindings. Each binding pairs a target class with
 * the shared INSTANCE of one factory lambda. invoke passes the module it receives to configure.
 * Some factories fetch other registered types from the scope when they build: CastClientFactory
 * needs OfflinePreferences, PlayerFactory and CastSessionFactory need VirtuosoHolder and
 * CoroutineScopeHolder, and ControllerFactory needs CoroutineScopeHolder. Because Koin looks these
 * up by type at creation time, each of those types must be registered here, but their order here
 * does not matter.
 */
package app.di2;

import app.expiry.AssetStateStreamHandler;

import app.notifications.NotificationStringsPreferences;

import app.offline.callhandlers.ErrorStreamHandler;

import app.offline2.AssetIdHolder;
import app.offline2.Startable;
import app.offline2.VirtuosoHolder;

import app.player.CastPlayer;

import app.preferences.OfflinePreferences;

import org.koin.core.definition.DefinitionFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import license.CastEventBus;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.definition.Options;
import org.koin.core.module.Module;

/**
 * A stateless single-argument lambda, so one shared INSTANCE is enough for every module built from
 * it.
 */
public final class AppModuleDefinition extends Lambda implements Function1 {
    public static final AppModuleDefinition INSTANCE = new AppModuleDefinition();

    public AppModuleDefinition() {
        super(1);
    }

    /**
     * Entry point for the module DSL. It casts the argument to Module, which throws
     * ClassCastException for any other type, and returns Unit as the lambda's result.
     */
    @Override // Function1
    public Object invoke(Object module) {
        configure((Module) module);
        return Unit.INSTANCE;
    }

    // Every dependency is registered as a single instance.
    public final void configure(Module module) {
        Intrinsics.checkNotNullParameter(module, "$this$module");
        CastRepositoryFactory castRepositoryFactory = CastRepositoryFactory.INSTANCE;
        DefinitionFactory sharedHolder = DefinitionFactory.INSTANCE;
        Kind scopeType = Kind.Single;
        // A null qualifier and null scope name give one unnamed binding per class, keyed only by
        // the type's KClass. A second unnamed binding for the same class would clash with this
        // one.
        BeanDefinition beanDefinition = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(OfflinePreferences.class));
        beanDefinition.setDefinition(castRepositoryFactory);
        beanDefinition.setKind(scopeType);
        // The first flag leaves the instance to be built on first request rather than at startup.
        // The second does not allow this definition to replace an existing one.
        module.declareDefinition(beanDefinition, new Options(false, false));
        CastClientFactory castClientFactory = CastClientFactory.INSTANCE;
        Kind scopeType2 = Kind.Single;
        // The VirtuosoHolder factory resolves OfflinePreferences from the scope, so it depends on
        // the first binding above.
        BeanDefinition beanDefinition2 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(VirtuosoHolder.class));
        beanDefinition2.setDefinition(castClientFactory);
        beanDefinition2.setKind(scopeType2);
        module.declareDefinition(beanDefinition2, new Options(false, false));
        MediaSourceFactory mediaSourceFactory = MediaSourceFactory.INSTANCE;
        Kind scopeType3 = Kind.Single;
        BeanDefinition beanDefinition3 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(NotificationStringsPreferences.class));
        beanDefinition3.setDefinition(mediaSourceFactory);
        beanDefinition3.setKind(scopeType3);
        module.declareDefinition(beanDefinition3, new Options(false, false));
        AppScopeFactory appScopeFactory = AppScopeFactory.INSTANCE;
        Kind scopeType4 = Kind.Single;
        // One CoroutineScopeHolder is shared by every factory that asks for it, so all of their
        // coroutines run under the same job.
        BeanDefinition beanDefinition4 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(CoroutineScopeHolder.class));
        beanDefinition4.setDefinition(appScopeFactory);
        beanDefinition4.setKind(scopeType4);
        module.declareDefinition(beanDefinition4, new Options(false, false));
        PlayerFactory playerFactory = PlayerFactory.INSTANCE;
        Kind scopeType5 = Kind.Single;
        // CastPlayer is built from VirtuosoHolder and the shared scope, and both must be
        // resolvable when it is first requested.
        BeanDefinition beanDefinition5 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(CastPlayer.class));
        beanDefinition5.setDefinition(playerFactory);
        beanDefinition5.setKind(scopeType5);
        module.declareDefinition(beanDefinition5, new Options(false, false));
        ControllerFactory controllerFactory = ControllerFactory.INSTANCE;
        Kind scopeType6 = Kind.Single;
        BeanDefinition beanDefinition6 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(ErrorStreamHandler.class));
        beanDefinition6.setDefinition(controllerFactory);
        beanDefinition6.setKind(scopeType6);
        module.declareDefinition(beanDefinition6, new Options(false, false));
        EventBusFactory eventBusFactory = EventBusFactory.INSTANCE;
        Kind scopeType7 = Kind.Single;
        BeanDefinition beanDefinition7 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(CastEventBus.class));
        beanDefinition7.setDefinition(eventBusFactory);
        beanDefinition7.setKind(scopeType7);
        module.declareDefinition(beanDefinition7, new Options(false, false));
        ConfigFactory configFactory = ConfigFactory.INSTANCE;
        Kind scopeType8 = Kind.Single;
        BeanDefinition beanDefinition8 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(AssetIdHolder.class));
        beanDefinition8.setDefinition(configFactory);
        beanDefinition8.setKind(scopeType8);
        module.declareDefinition(beanDefinition8, new Options(false, false));
        DefaultProviderFactory defaultProviderFactory = DefaultProviderFactory.INSTANCE;
        Kind scopeType9 = Kind.Single;
        BeanDefinition beanDefinition9 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(Startable.class));
        beanDefinition9.setDefinition(defaultProviderFactory);
        beanDefinition9.setKind(scopeType9);
        module.declareDefinition(beanDefinition9, new Options(false, false));
        CastSessionFactory castSessionFactory = CastSessionFactory.INSTANCE;
        Kind scopeType10 = Kind.Single;
        // AssetStateStreamHandler pulls VirtuosoHolder and CoroutineScopeHolder from the scope,
        // plus the default and main dispatchers.
        BeanDefinition beanDefinition10 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(AssetStateStreamHandler.class));
        beanDefinition10.setDefinition(castSessionFactory);
        beanDefinition10.setKind(scopeType10);
        module.declareDefinition(beanDefinition10, new Options(false, false));
    }
}
