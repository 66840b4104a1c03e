/*
 * Declares the player feature's Koin bindings: defineModule registers ten bean definitions, each
 * pairing a bound type with a definition lambda. Player and MediaSessionProvider are factories,
 * which produce a new instance on every lookup. The other eight are singles, created once per
 * container on first request and then shared. Some singles feed others: the DrmFallbackHandler
 * definition resolves the DrmInfoHolder single, so the handler receives the same holder as every
 * other consumer.
 */
package app.player2;

import app.datasource.DataSourceFactory;

import app.drm2.DrmFallbackHandler;
import app.drm2.DrmInfoHolder;

import app.metrics.MetricsReporter;

import app.output.PlayerInfoLazy;

import app.volume2.Player;
import app.volume2.VolumeController;

import drm.license.LicenseProviderFactory;
import drm.license.PersistentLicenseStorage;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.definition.Options;
import org.koin.core.module.Module;

import player.PlayerHolder;

public final class PlayerModuleConfig extends Lambda implements Function1 {
    public static final PlayerModuleConfig INSTANCE = new PlayerModuleConfig();

    public PlayerModuleConfig() {
        super(1);
    }

    @Override
    public Object invoke(Object module) {
        defineModule((Module) module);
        return Unit.INSTANCE;
    }

    public final void defineModule(Module module) {
        Intrinsics.checkNotNullParameter(module, "$this$module");
        PlayerDefinition playerDefinition = PlayerDefinition.INSTANCE;
        Kind scopeType = Kind.Factory;
        // Each definition gets no qualifier, no scope name, and the class object that Koin keys
        // lookups by.
        BeanDefinition beanDefinition = new BeanDefinition<>(null, null, Reflection.getOrCreateKotlinClass(Player.class));
        beanDefinition.setDefinition(playerDefinition);
        // As a factory, every get of Player or VolumeController runs PlayerDefinition again and
        // yields a distinct VolumeController.
        beanDefinition.setKind(scopeType);
        // HorizonPlaybackController asks for the same binding under its class, VolumeController.
        beanDefinition.getSecondaryTypes().add(Reflection.getOrCreateKotlinClass(VolumeController.class));
        // Options(false, false) leaves both creation at start and overriding off; with override
        // off, Koin rejects a second definition for an already bound type.
        module.declareDefinition(beanDefinition, new Options(false, false));
        Kind scopeType2 = Kind.Single;
        AnalyticsStoreDefinition analyticsStoreDefinition = AnalyticsStoreDefinition.INSTANCE;
        BeanDefinition beanDefinition2 = new BeanDefinition<>(null, null, Reflection.getOrCreateKotlinClass(DrmInfoHolder.class));
        beanDefinition2.setDefinition(analyticsStoreDefinition);
        // Kind.Single gives one DrmInfoHolder per container, shared with the DrmFallbackHandler
        // built below.
        beanDefinition2.setKind(scopeType2);
        module.declareDefinition(beanDefinition2, new Options(false, false));
        MetricsReporterDefinition metricsReporterDefinition = MetricsReporterDefinition.INSTANCE;
        BeanDefinition beanDefinition3 = new BeanDefinition<>(null, null, Reflection.getOrCreateKotlinClass(MetricsReporter.class));
        beanDefinition3.setDefinition(metricsReporterDefinition);
        beanDefinition3.setKind(scopeType2);
        module.declareDefinition(beanDefinition3, new Options(false, false));
        InMemoryCacheDefinition inMemoryCacheDefinition = InMemoryCacheDefinition.INSTANCE;
        BeanDefinition beanDefinition4 = new BeanDefinition<>(null, null, Reflection.getOrCreateKotlinClass(PlayerHolder.class));
        beanDefinition4.setDefinition(inMemoryCacheDefinition);
        beanDefinition4.setKind(scopeType2);
        module.declareDefinition(beanDefinition4, new Options(false, false));
        TrackerDefinition trackerDefinition = TrackerDefinition.INSTANCE;
        BeanDefinition beanDefinition5 = new BeanDefinition<>(null, null, Reflection.getOrCreateKotlinClass(DrmFallbackHandler.class));
        beanDefinition5.setDefinition(trackerDefinition);
        // Being a single, the handler resolves its DrmInfoHolder and ReportListener once, at its
        // first request.
        beanDefinition5.setKind(scopeType2);
        module.declareDefinition(beanDefinition5, new Options(false, false));
        NetworkMonitorDefinition networkMonitorDefinition = NetworkMonitorDefinition.INSTANCE;
        BeanDefinition beanDefinition6 = new BeanDefinition<>(null, null, Reflection.getOrCreateKotlinClass(PersistentLicenseStorage.class));
        beanDefinition6.setDefinition(networkMonitorDefinition);
        beanDefinition6.setKind(scopeType2);
        module.declareDefinition(beanDefinition6, new Options(false, false));
        DataSourceFactoryDefinition dataSourceFactoryDefinition = DataSourceFactoryDefinition.INSTANCE;
        BeanDefinition beanDefinition7 = new BeanDefinition<>(null, null, Reflection.getOrCreateKotlinClass(DataSourceFactory.class));
        beanDefinition7.setDefinition(dataSourceFactoryDefinition);
        // This DataSourceFactory single is also what every Player factory call resolves, so all
        // players share one data source factory.
        beanDefinition7.setKind(scopeType2);
        module.declareDefinition(beanDefinition7, new Options(false, false));
        // The keys HorizonPlaybackController looks up besides the ones above.
        BeanDefinition beanDefinition8 = new BeanDefinition<>(null, null, Reflection.getOrCreateKotlinClass(LicenseProviderFactory.class));
        beanDefinition8.setDefinition(LicenseProviderFactoryDefinition.INSTANCE);
        // Kind.Single with creation at start off: nothing is built until the first lookup of this
        // type.
        beanDefinition8.setKind(scopeType2);
        module.declareDefinition(beanDefinition8, new Options(false, false));
        BeanDefinition beanDefinition9 = new BeanDefinition<>(null, null, Reflection.getOrCreateKotlinClass(PlayerInfoLazy.class));
        beanDefinition9.setDefinition(PlayerInfoLazyDefinition.INSTANCE);
        beanDefinition9.setKind(scopeType2);
        module.declareDefinition(beanDefinition9, new Options(false, false));
        // A factory: the main and the ad player each hold their own media session.
        BeanDefinition beanDefinition10 = new BeanDefinition<>(null, null, Reflection.getOrCreateKotlinClass(MediaSessionProvider.class));
        beanDefinition10.setDefinition(MediaSessionProviderDefinition.INSTANCE);
        // Kind.Factory here, unlike the eight singles above, so each get returns a new
        // MediaSessionProvider.
        beanDefinition10.setKind(Kind.Factory);
        module.declareDefinition(beanDefinition10, new Options(false, false));
    }
}
