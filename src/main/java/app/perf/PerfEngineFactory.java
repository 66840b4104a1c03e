/*
 * Dagger factory that builds FirebasePerformance from seven injected providers. get pulls one
 * value from each provider and passes them through newInstance to construct, which calls the SDK's
 * non-public constructor by reflection. create and newInstance are static forms of the constructor
 * and of get.
 */
package app.perf;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import com.google.android.datatransport.TransportFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.config.ConfigResolver;

import com.google.firebase.inject.Provider;


public final class PerfEngineFactory implements dagger.internal.Factory<FirebasePerformance>
{
	public final javax.inject.Provider<FirebaseApp> contextProvider;

	/**
	 * Its value goes into the constructor's second slot, typed Provider, which construct names
	 * remoteConfig.
	 */
	public final javax.inject.Provider<Provider<?>> configProvider;

	public final javax.inject.Provider<FirebaseInstallationsApi> sessionProvider;

	/**
	 * Its value goes into the fourth slot, the Provider of TransportFactory.
	 */
	public final javax.inject.Provider<Provider<TransportFactory>> remoteProvider;

	public final javax.inject.Provider<RemoteConfigManager> remoteConfigProvider;

	public final javax.inject.Provider<ConfigResolver> appStateProvider;

	public final javax.inject.Provider<SessionManager> sessionManagerProvider;

	/**
	 * Only stores the providers; nothing is resolved until get is called.
	 */
	public PerfEngineFactory(
			javax.inject.Provider<FirebaseApp> contextProvider,
			javax.inject.Provider<Provider<?>> configProvider,
			javax.inject.Provider<FirebaseInstallationsApi> sessionProvider,
			javax.inject.Provider<Provider<TransportFactory>> remoteProvider,
			javax.inject.Provider<RemoteConfigManager> remoteConfigProvider,
			javax.inject.Provider<ConfigResolver> appStateProvider,
			javax.inject.Provider<SessionManager> sessionManagerProvider
										  )
	{
		this.contextProvider = contextProvider;
		this.configProvider = configProvider;
		this.sessionProvider = sessionProvider;
		this.remoteProvider = remoteProvider;
		this.remoteConfigProvider = remoteConfigProvider;
		this.appStateProvider = appStateProvider;
		this.sessionManagerProvider = sessionManagerProvider;
	}

	public static PerfEngineFactory create(
			javax.inject.Provider<FirebaseApp> contextProvider,
			javax.inject.Provider<Provider<?>> configProvider,
			javax.inject.Provider<FirebaseInstallationsApi> sessionProvider,
			javax.inject.Provider<Provider<TransportFactory>> remoteProvider,
			javax.inject.Provider<RemoteConfigManager> remoteConfigProvider,
			javax.inject.Provider<ConfigResolver> appStateProvider,
			javax.inject.Provider<SessionManager> sessionManagerProvider
										  )
	{
		return new PerfEngineFactory(
				contextProvider,
				configProvider,
				sessionProvider,
				remoteProvider,
				remoteConfigProvider,
				appStateProvider,
				sessionManagerProvider
		);
	}

	/**
	 * Takes already resolved values directly and forwards them to construct in the same order.
	 */
	public static FirebasePerformance newInstance(FirebaseApp contextProvider,
			Provider<?> configProvider,
			FirebaseInstallationsApi sessionProvider,
			Provider<TransportFactory> remoteProvider,
			RemoteConfigManager remoteConfigManager,
			ConfigResolver appStateProvider,
			SessionManager sessionManager)
	{
		return construct(
				contextProvider,
				configProvider,
				sessionProvider,
				remoteProvider,
				remoteConfigManager,
				appStateProvider,
				sessionManager
		);
	}

	/**
	 * FirebasePerformance's constructor is package-private (the SDK builds it through its own
	 * component registrar), so it is reached by reflection with the same seven arguments.
	 */
	private static FirebasePerformance construct(FirebaseApp app, Provider<?> remoteConfig,
			FirebaseInstallationsApi installations, Provider<TransportFactory> transport,
			RemoteConfigManager remoteConfigManager, ConfigResolver configResolver, SessionManager sessionManager)
	{
		try
		{
			// Parameter types must match the SDK constructor exactly and in order; Provider.class
			// appears twice, so swapping the second and fourth arguments would still find the
			// constructor but hand each provider to the wrong slot.
			java.lang.reflect.Constructor<FirebasePerformance> constructor = FirebasePerformance.class.getDeclaredConstructor(
					FirebaseApp.class, Provider.class, FirebaseInstallationsApi.class, Provider.class,
					RemoteConfigManager.class, ConfigResolver.class, SessionManager.class);
			// Needed because the constructor is not public; without it, newInstance throws
			// IllegalAccessException.
			constructor.setAccessible(true);
			return constructor.newInstance(app, remoteConfig, installations, transport, remoteConfigManager,
					configResolver, sessionManager);
		}
		catch (ReflectiveOperationException e)
		{
			// Covers a missing constructor (NoSuchMethodException) and an exception thrown inside
			// the constructor, which newInstance wraps in InvocationTargetException.
			throw new IllegalStateException("Cannot create FirebasePerformance", e);
		}
	}

	@Override
	public FirebasePerformance get()
	{
		// Every call constructs a new FirebasePerformance and this factory caches nothing; each
		// provider is asked once per call, in constructor-slot order.
		return newInstance(
				contextProvider.get(),
				configProvider.get(),
				sessionProvider.get(),
				remoteProvider.get(),
				remoteConfigProvider.get(),
				appStateProvider.get(),
				sessionManagerProvider.get()
		);
	}
}
