package app.di2;

import app.expiry.AssetStateStreamHandler;

import app.notifications.NotificationStringsPreferences;

import app.offline.callhandlers.ErrorStreamHandler;

import app.offline2.AssetIdHolder;
import app.offline2.Startable;
import app.offline2.VirtuosoHolder;

import app.player.CastPlayer;

import app.preferences.OfflinePreferences;

import app.di.c_2;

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

public final class AppModuleDefinition extends Lambda implements Function1 {
    public static final AppModuleDefinition INSTANCE = new AppModuleDefinition();

    public AppModuleDefinition() {
        super(1);
    }

    /**
     * The argument must be a Module, or the cast throws ClassCastException.
     */
    @Override // Function1
    public Object invoke(Object obj) {
        configure((Module) obj);
        return Unit.INSTANCE;
    }

    // Every dependency is registered as a single instance.
    public final void configure(Module module) {
        // Each block repeats the same four steps: pick the factory, key a BeanDefinition by the
        // requested class, set the kind, and add it with both options false. Order here is not
        // dependency order, because factories resolve their dependencies only when called.
        Intrinsics.checkNotNullParameter(module, "$this$module");
        CastRepositoryFactory castRepositoryFactory = CastRepositoryFactory.INSTANCE;
        c_2 sharedHolder = c_2.a;
        Kind scopeType = Kind.Single;
        // Keyed by the OfflinePreferences interface, which CastRepositoryFactory fills with
        // CastRepositoryImpl. VirtuosoHolder below depends on it.
        BeanDefinition beanDefinition = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(OfflinePreferences.class));
        beanDefinition.i(castRepositoryFactory);
        beanDefinition.j(scopeType);
        module.a(beanDefinition, new Options(false, false));
        CastClientFactory castClientFactory = CastClientFactory.INSTANCE;
        Kind scopeType2 = Kind.Single;
        BeanDefinition beanDefinition2 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(VirtuosoHolder.class));
        beanDefinition2.i(castClientFactory);
        beanDefinition2.j(scopeType2);
        module.a(beanDefinition2, new Options(false, false));
        MediaSourceFactory mediaSourceFactory = MediaSourceFactory.INSTANCE;
        Kind scopeType3 = Kind.Single;
        // NotificationStringsPreferences is keyed by its own class, not by an interface.
        BeanDefinition beanDefinition3 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(NotificationStringsPreferences.class));
        beanDefinition3.i(mediaSourceFactory);
        beanDefinition3.j(scopeType3);
        module.a(beanDefinition3, new Options(false, false));
        AppScopeFactory appScopeFactory = AppScopeFactory.INSTANCE;
        Kind scopeType4 = Kind.Single;
        // This one CoroutineScopeHolder is handed to the player, ErrorStreamHandler and
        // AssetStateStreamHandler factories, so all three receive the same scope.
        BeanDefinition beanDefinition4 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(CoroutineScopeHolder.class));
        beanDefinition4.i(appScopeFactory);
        beanDefinition4.j(scopeType4);
        module.a(beanDefinition4, new Options(false, false));
        PlayerFactory playerFactory = PlayerFactory.INSTANCE;
        Kind scopeType5 = Kind.Single;
        // Needs both VirtuosoHolder and CoroutineScopeHolder to be registered in this module.
        BeanDefinition beanDefinition5 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(CastPlayer.class));
        beanDefinition5.i(playerFactory);
        beanDefinition5.j(scopeType5);
        module.a(beanDefinition5, new Options(false, false));
        ControllerFactory controllerFactory = ControllerFactory.INSTANCE;
        Kind scopeType6 = Kind.Single;
        BeanDefinition beanDefinition6 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(ErrorStreamHandler.class));
        beanDefinition6.i(controllerFactory);
        beanDefinition6.j(scopeType6);
        module.a(beanDefinition6, new Options(false, false));
        EventBusFactory eventBusFactory = EventBusFactory.INSTANCE;
        Kind scopeType7 = Kind.Single;
        BeanDefinition beanDefinition7 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(CastEventBus.class));
        beanDefinition7.i(eventBusFactory);
        beanDefinition7.j(scopeType7);
        module.a(beanDefinition7, new Options(false, false));
        ConfigFactory configFactory = ConfigFactory.INSTANCE;
        Kind scopeType8 = Kind.Single;
        BeanDefinition beanDefinition8 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(AssetIdHolder.class));
        beanDefinition8.i(configFactory);
        beanDefinition8.j(scopeType8);
        module.a(beanDefinition8, new Options(false, false));
        DefaultProviderFactory defaultProviderFactory = DefaultProviderFactory.INSTANCE;
        Kind scopeType9 = Kind.Single;
        // Requests for Startable receive an EngineStarter.
        BeanDefinition beanDefinition9 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(Startable.class));
        beanDefinition9.i(defaultProviderFactory);
        beanDefinition9.j(scopeType9);
        module.a(beanDefinition9, new Options(false, false));
        CastSessionFactory castSessionFactory = CastSessionFactory.INSTANCE;
        Kind scopeType10 = Kind.Single;
        // Also needs VirtuosoHolder and CoroutineScopeHolder from this module.
        BeanDefinition beanDefinition10 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(AssetStateStreamHandler.class));
        beanDefinition10.i(castSessionFactory);
        beanDefinition10.j(scopeType10);
        module.a(beanDefinition10, new Options(false, false));
    }
}
