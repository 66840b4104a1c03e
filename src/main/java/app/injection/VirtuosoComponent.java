/*
 * Dependency graph for the SDK. Builder takes an AppInfo, fills in default modules and builds
 * VirtuosoComponentImpl, whose initialize wires one provider per binding; the inject methods then
 * fill target objects on request. Every provider except contentProvider is wrapped in DoubleCheck,
 * so it yields one shared instance for each component. The provideX methods build new objects on
 * every call. The first get() on a provider creates its object, so the inject methods decide which
 * objects get created first.
 */
package app.injection;

import android.content.Context;

import com.briridor.virtuososdk.interfaces.toolkit.AdRepository;
import com.briridor.virtuososdk.interfaces.toolkit.AdRepositoryFactory;
import com.briridor.virtuososdk.interfaces.toolkit.BackplaneServer;
import com.briridor.virtuososdk.interfaces.toolkit.ContentBoxFactory;
import com.briridor.virtuososdk.interfaces.toolkit.ContentBoxInjector;
import com.briridor.virtuososdk.interfaces.toolkit.ContentProviderAssetStore;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.internal.impl.AdParserManager;
import com.briridor.virtuososdk.internal.impl.AdParserManagerFactory;
import com.briridor.virtuososdk.internal.impl.BackplaneSyncManager;
import com.briridor.virtuososdk.internal.impl.BackplaneSyncManagerFactory;
import com.briridor.virtuososdk.internal.impl.ParserObserverClient;
import com.briridor.virtuososdk.internal.impl.ParserObserverClientFactory;
import com.briridor.virtuososdk.internal.impl.RegistryInstanceImpl;
import com.briridor.virtuososdk.internal.impl.RegistryInstanceImplFactory;
import com.briridor.virtuososdk.internal.impl.ServerSettingsImpl;
import com.briridor.virtuososdk.internal.impl.ServerSettingsImplFactory;
import com.briridor.virtuososdk.internal.impl.workmanager.VirtuosoBaseWorker;
import com.briridor.virtuososdk.service.ServiceAccessors;
import com.briridor.virtuososdk.service.ServiceFactory;
import com.briridor.virtuososdk.service.ServiceFieldSetters;
import com.briridor.virtuososdk.service.VirtuosoClientHTTPService;
import com.briridor.virtuososdk.service.VirtuosoService;

import ads.store.ContentSettings;
import ads.store.ContentSettingsFactory;

import device.BatteryStatus;

import connectivity.ConnectivityMonitorFactory;
import connectivity.ConnectivityReceiver;
import connectivity.ConnectivityReceiverFactory;
import connectivity.PowerMonitor;

import app.delete.AssetDeleter;
import app.delete.AssetDeleterFactory;
import app.delete.AssetParseManager;
import app.delete.ParseManagerFactory;

import download.service.Monitor;

import app.pelvara.download.ServiceHelper;

import app.manifest.ManifestParseManager;
import app.manifest.ManifestParseManagerFactory;

import app.playlist.PlaylistDatabase;
import app.playlist.PlaylistManagerFactory;

import app.download3.DownloadStore;

import app.work.WorkerInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Warnings are suppressed because initialize passes several providers as raw Provider to the
 * factory create methods.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class VirtuosoComponent {
  public static Builder builder() {
    return new Builder();
  }

  // Implements VirtuosoInjector. Its state is the provider fields that initialize sets from the
  // constructor, and each inject method writes into its target through that target's setter class.
  public static final class VirtuosoComponentImpl implements VirtuosoInjector {
    public final VirtuosoComponentImpl self = this;

    public Provider<String> packageNameProvider;

    public Provider<Context> contextProvider;

    public Provider<ConnectivityReceiver> connectivityReceiverProvider;

    public Provider<PowerMonitor> bindConnectionProvider;

    public Provider<ContentSettings> contentSettingsProvider;

    public Provider<DownloadStore> contentStoreProvider;

    public Provider<ServerSettingsImpl> serverSettingsProvider;

    public Provider<RegistryInstanceImpl> managerProvider;

    public Provider<Monitor> storageProvider;

    public Provider<AdRepository> repositoryProvider;

    public Provider<PlaylistDatabase> databaseProvider;

    public Provider<ParserObserverClient> observerProvider;

    /**
     * The only provider not wrapped in DoubleCheck, so any reuse across get() calls depends on
     * ContentBoxFactory itself.
     */
    public Provider<ContentProviderAssetStore> contentProvider;

    /**
     * Holds the ManifestParseManager; managerProvider3 holds the AdParserManager that this one is
     * built from.
     */
    public Provider<ManifestParseManager> managerProvider2;

    public Provider<AdParserManager> managerProvider3;

    public Provider<AssetParseManager> taskProvider;

    public Provider<AssetDeleter> deleterProvider;

    public Provider<BackplaneSyncManager> backplaneProvider;

    /**
     * Runs initialize during construction, so every provider field is set before any inject method
     * can be called.
     */
    public VirtuosoComponentImpl(AppInfo appInfoParam, StorageModule storageModuleParam,
        ConfigModule configModuleParam) {

      initialize(appInfoParam, storageModuleParam, configModuleParam);

    }

    /**
     * Order matters: each create call reads provider fields assigned above it, so moving a line
     * above a field it reads would pass null into that factory. For example,
     * contentSettingsProvider needs managerProvider, which is why managerProvider is assigned
     * first.
     */
    @SuppressWarnings("unchecked")
    public final void initialize(final AppInfo appInfoParam, final StorageModule storageModuleParam,
        final ConfigModule configModuleParam) {
      // Package name and context come first because almost every later factory takes one or both.
      this.packageNameProvider = DoubleCheck.provider(PackageNameFactory.create(appInfoParam));
      this.contextProvider = DoubleCheck.provider(ContextFactory.create(appInfoParam));
      this.managerProvider = DoubleCheck.provider(RegistryInstanceImplFactory.create(contextProvider));
      this.serverSettingsProvider = DoubleCheck.provider(ServerSettingsImplFactory.create(contextProvider, packageNameProvider));
      this.storageProvider = DoubleCheck.provider(StorageFactory.create(storageModuleParam, contextProvider));
      this.contentSettingsProvider = DoubleCheck.provider(ContentSettingsFactory.create(contextProvider, packageNameProvider, managerProvider));
      this.contentStoreProvider = DoubleCheck.provider(ConfigFactory.create(configModuleParam, contextProvider));
      this.observerProvider = DoubleCheck.provider(ParserObserverClientFactory.create(contextProvider));
      this.repositoryProvider = DoubleCheck.provider(AdRepositoryFactory.create(contextProvider, packageNameProvider));
      // The raw (Provider) casts bypass generic checks, so the compiler will not catch a provider
      // whose element type does not suit the factory parameter.
      this.databaseProvider = DoubleCheck.provider(PlaylistManagerFactory.create(contextProvider, packageNameProvider, (Provider) observerProvider, storageProvider));
      this.connectivityReceiverProvider = DoubleCheck.provider(ConnectivityReceiverFactory.create(contextProvider));
      this.bindConnectionProvider = DoubleCheck.provider(ConnectivityMonitorFactory.create(contextProvider));
      // Not wrapped in DoubleCheck; managerProvider2 and backplaneProvider below both receive this
      // same provider.
      this.contentProvider = ContentBoxFactory.create(contextProvider, packageNameProvider, (Provider) contentSettingsProvider, (Provider) serverSettingsProvider, (Provider) managerProvider, contentStoreProvider, (Provider) observerProvider, (Provider) repositoryProvider, (Provider) databaseProvider, storageProvider);
      this.managerProvider3 = DoubleCheck.provider(AdParserManagerFactory.create(contextProvider));
      // Reads contentProvider and managerProvider3, so both must be assigned before this line.
      this.managerProvider2 = DoubleCheck.provider(ManifestParseManagerFactory.create(contextProvider, packageNameProvider, (Provider) contentSettingsProvider, (Provider) contentProvider, (Provider) managerProvider3, contentStoreProvider));
      // Depends on managerProvider2, which is assigned just above.
      this.taskProvider = DoubleCheck.provider(ParseManagerFactory.create(contextProvider, packageNameProvider, (Provider) managerProvider2));
      this.deleterProvider = DoubleCheck.provider(AssetDeleterFactory.create(contextProvider, packageNameProvider, contentStoreProvider));
      // Assigned last because it reads contentProvider, serverSettingsProvider, managerProvider,
      // contentStoreProvider and storageProvider.
      this.backplaneProvider = DoubleCheck.provider(BackplaneSyncManagerFactory.create(contextProvider, packageNameProvider, (Provider) serverSettingsProvider, (Provider) managerProvider, contentStoreProvider, (Provider) contentProvider, storageProvider));
    }

    /**
     * Each interface method forwards to a concrete inject method that returns the instance, and
     * the return value is dropped here.
     */
    @Override
    public void injectWorker(VirtuosoBaseWorker arg0) {
      injectVirtuosoBaseWorker(arg0);
    }

    @Override
    public void injectSettings(SdkSettings arg0) {
      injectSdkSettings(arg0);
    }

    @Override
    public void injectContentBox(VirtuosoContentBox arg0) {
      injectVirtuosoContentBox(arg0);
    }

    @Override
    public void injectService(VirtuosoService arg0) {
      injectVirtuosoService(arg0);
    }

    /**
     * The concrete method carries a suffix because a second injectDatabaseHolder(DatabaseHolder)
     * that differs only in return type would not compile.
     */
    @Override
    public void injectDatabaseHolder(DatabaseHolder arg0) {
      injectDatabaseHolder2(arg0);
    }

    @Override
    public void injectHttpService(VirtuosoClientHTTPService arg0) {
      injectVirtuosoClientHTTPService(arg0);
    }

    /**
     * Fills ten fields. setServer, setQueue and setRegistry get newly built objects from the
     * provideX methods on each injection; the other seven get the shared DoubleCheck instances.
     */
    public final VirtuosoContentBox injectVirtuosoContentBox(VirtuosoContentBox instance) {
      ContentBoxInjector.setLabel(instance, packageNameProvider.get());
      ContentBoxInjector.setManager(instance, managerProvider.get());
      ContentBoxInjector.setServer(instance, provideToolkitHelper());
      ContentBoxInjector.setConfig(instance, storageProvider.get());
      ContentBoxInjector.setProvider(instance, contentSettingsProvider.get());
      // provideNotificationHelper calls provideToolkit internally, so together with the next line
      // one injection builds two separate ContentProviderAssetStore objects.
      ContentBoxInjector.setQueue(instance, provideNotificationHelper());
      ContentBoxInjector.setRegistry(instance, provideToolkit());
      ContentBoxInjector.setStore(instance, connectivityReceiverProvider.get());
      ContentBoxInjector.setTimeline(instance, bindConnectionProvider.get());
      ContentBoxInjector.setClient(instance, contentStoreProvider.get());
      return instance;
    }

    /**
     * Fills nine fields, and only setStore gets a fresh object. Setter names do not describe the
     * values: setAssetId receives the package name and setNetwork the storage Monitor.
     */
    public final VirtuosoBaseWorker injectVirtuosoBaseWorker(VirtuosoBaseWorker instance) {
      WorkerInjector.setContext(instance, contextProvider.get());
      WorkerInjector.setAssetId(instance, packageNameProvider.get());
      WorkerInjector.setFileManager(instance, contentSettingsProvider.get());
      WorkerInjector.setStore(instance, provideToolkit());
      WorkerInjector.setSettings(instance, serverSettingsProvider.get());
      WorkerInjector.setFactory(instance, managerProvider.get());
      WorkerInjector.setTaskRunner(instance, managerProvider2.get());
      WorkerInjector.setRepository(instance, deleterProvider.get());
      WorkerInjector.setNetwork(instance, storageProvider.get());
      return instance;
    }

    /**
     * Fills twelve fields. provideServiceHelper, provideNotificationHelper and provideToolkit each
     * build a ContentProviderAssetStore, so one injection creates three distinct stores.
     */
    public final VirtuosoService injectVirtuosoService(VirtuosoService instance) {
      ServiceFieldSetters.setNetworkMonitor(instance, connectivityReceiverProvider.get());
      ServiceFieldSetters.setNetworkStateSource(instance, bindConnectionProvider.get());
      ServiceFieldSetters.setServiceHelper(instance, provideServiceHelper());
      ServiceFieldSetters.setMonitor(instance, storageProvider.get());
      ServiceFieldSetters.setDownloadMonitor(instance, contentSettingsProvider.get());
      ServiceFieldSetters.setBatteryStatus(instance, provideNotificationHelper());
      ServiceFieldSetters.setRegistry(instance, managerProvider.get());
      ServiceFieldSetters.setAssetStore(instance, provideToolkit());
      ServiceFieldSetters.setDownloadStore(instance, contentStoreProvider.get());
      ServiceFieldSetters.setClientRegistration(instance, serverSettingsProvider.get());
      ServiceFieldSetters.setAssetParseService(instance, taskProvider.get());
      ServiceFieldSetters.setCache(instance, databaseProvider.get());
      return instance;
    }

    /**
     * Thirteen setters, one per SdkSettings field. Values go into fields named for other roles:
     * server settings into powerMonitor, the RegistryInstanceImpl into networkMonitor, the
     * AdRepository into connectivityMonitor and the ParserObserverClient into timeSource.
     */
    public final SdkSettings injectSdkSettings(SdkSettings instance) {
      SdkSettingsSetters.setClientId(instance, packageNameProvider.get());
      SdkSettingsSetters.setContext(instance, contextProvider.get());
      SdkSettingsSetters.setDatabase(instance, storageProvider.get());
      SdkSettingsSetters.setDownloadMonitor(instance, contentSettingsProvider.get());
      SdkSettingsSetters.setPowerMonitor(instance, serverSettingsProvider.get());
      SdkSettingsSetters.setNetworkMonitor(instance, managerProvider.get());
      SdkSettingsSetters.setConfig(instance, contentStoreProvider.get());
      SdkSettingsSetters.setStorageMonitor(instance, provideToolkit());
      SdkSettingsSetters.setConnectivityMonitor(instance, repositoryProvider.get());
      SdkSettingsSetters.setAnalytics(instance, connectivityReceiverProvider.get());
      SdkSettingsSetters.setListener(instance, backplaneProvider.get());
      SdkSettingsSetters.setCache(instance, databaseProvider.get());
      SdkSettingsSetters.setTimeSource(instance, observerProvider.get());
      return instance;
    }

    /**
     * Sets only the Monitor, the same instance that SdkSettings and the other targets of this
     * component receive.
     */
    public final DatabaseHolder injectDatabaseHolder2(DatabaseHolder instance) {
      DatabaseHolderSetters.setDatabase(instance, storageProvider.get());
      return instance;
    }

    /**
     * provideService runs twice, so two ContentProviderAssetStore instances are built, and each
     * box is whatever ServiceFactory.create returns for its own call.
     */
    public final VirtuosoClientHTTPService injectVirtuosoClientHTTPService(
        VirtuosoClientHTTPService instance) {
      ServiceAccessors.setContext(instance, contextProvider.get());
      ServiceAccessors.setLocalBox(instance, provideService());
      ServiceAccessors.setPublicBox(instance, provideService());
      return instance;
    }

    /**
     * Builds a new ContentProviderAssetStore from the ten provider values on every call, so two
     * calls yield two objects that share the same inner instances.
     */
    public final ContentProviderAssetStore provideToolkit() {
      return new ContentProviderAssetStore(contextProvider.get(), packageNameProvider.get(), contentSettingsProvider.get(), serverSettingsProvider.get(), managerProvider.get(), contentStoreProvider.get(), observerProvider.get(), repositoryProvider.get(), databaseProvider.get(), storageProvider.get());
    }

    /**
     * Not scoped: each call builds a new BackplaneServer from context, package name and server
     * settings.
     */
    public final BackplaneServer provideToolkitHelper() {
      return new BackplaneServer(contextProvider.get(), packageNameProvider.get(), serverSettingsProvider.get());
    }

    /**
     * Each call also builds its own asset store through provideToolkit, so the store inside a
     * BatteryStatus is distinct from any other caller's.
     */
    public final BatteryStatus provideNotificationHelper() {
      return new BatteryStatus(packageNameProvider.get(), contextProvider.get(), managerProvider.get(), contentSettingsProvider.get(), provideToolkit());
    }

    /**
     * Builds a new ServiceHelper and, through provideToolkit, a new asset store on every call,
     * while the other arguments are the shared instances.
     */
    public final ServiceHelper provideServiceHelper() {
      return new ServiceHelper(contextProvider.get(), packageNameProvider.get(), serverSettingsProvider.get(), managerProvider.get(), contentStoreProvider.get(), storageProvider.get(), provideToolkit(), databaseProvider.get());
    }

    /**
     * Returned as Object; the HTTP service setters accept it as is, so its concrete type is
     * whatever ServiceFactory.create builds.
     */
    public final Object provideService() {
      return ServiceFactory.create(provideToolkit(), contextProvider.get(), storageProvider.get(), contentSettingsProvider.get(), managerProvider.get(), contentStoreProvider.get(), repositoryProvider.get(), databaseProvider.get());
    }
  }

  // Only AppInfo is required; build creates a default StorageModule and ConfigModule whenever the
  // public module fields are still null.
  public static final class Builder {
    public AppInfo appInfo;

    public StorageModule storageModule;

    public ConfigModule configModule;

    public Builder() {
    }

    /**
     * checkNotNull throws at once on null, so the failure points at this call rather than at
     * build.
     */
    public Builder setAppInfo(AppInfo appInfo) {
      this.appInfo = Preconditions.checkNotNull(appInfo);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException if setAppInfo was never called;
     * otherwise the graph is constructed, which runs initialize immediately.
     */
    public VirtuosoInjector build() {
      Preconditions.checkBuilderRequirement(appInfo, AppInfo.class);
      if (storageModule == null) {
        this.storageModule = new StorageModule();
      }
      if (configModule == null) {
        this.configModule = new ConfigModule();
      }
      return new VirtuosoComponentImpl(appInfo, storageModule, configModule);
    }
  }
}
