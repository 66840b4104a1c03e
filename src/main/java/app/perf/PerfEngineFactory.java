package app.perf;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import dg.e_2;

import ih.b_2;

import ii.o_2;

/**
 * Provider-style factory that builds a DownloadEngine from the current values of seven providers.
 */
public final class PerfEngineFactory implements ts.c_2
{
	public final bu.a_2<e_2> contextProvider;

	public final bu.a_2<b_2<o_2>> configProvider;

	public final bu.a_2<jh.g_2> sessionProvider;

	public final bu.a_2<b_2<t9.g_2>> remoteProvider;

	public final bu.a_2<RemoteConfigManager> remoteConfigProvider;

	public final bu.a_2<uh.a_2> appStateProvider;

	public final bu.a_2<SessionManager> sessionManagerProvider;

	public PerfEngineFactory(
			bu.a_2<e_2> contextProvider,
			bu.a_2<b_2<o_2>> configProvider,
			bu.a_2<jh.g_2> sessionProvider,
			bu.a_2<b_2<t9.g_2>> remoteProvider,
			bu.a_2<RemoteConfigManager> remoteConfigProvider,
			bu.a_2<uh.a_2> appStateProvider,
			bu.a_2<SessionManager> sessionManagerProvider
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

	/**
	 * Static entry point that is equivalent to calling the constructor with the same seven
	 * providers.
	 */
	public static PerfEngineFactory create(
			bu.a_2<e_2> contextProvider,
			bu.a_2<b_2<o_2>> configProvider,
			bu.a_2<jh.g_2> sessionProvider,
			bu.a_2<b_2<t9.g_2>> remoteProvider,
			bu.a_2<RemoteConfigManager> remoteConfigProvider,
			bu.a_2<uh.a_2> appStateProvider,
			bu.a_2<SessionManager> sessionManagerProvider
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
	 * Builds the engine from dependencies that are already resolved. The argument order must match
	 * the DownloadEngine constructor.
	 */
	public static DownloadEngine newInstance(e_2 contextProvider,
			b_2<o_2> configProvider,
			jh.g_2 sessionProvider,
			b_2<t9.g_2> remoteProvider,
			RemoteConfigManager remoteConfigManager,
			uh.a_2 appStateProvider,
			SessionManager sessionManager)
	{
		return new DownloadEngine(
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
	 * Each call resolves every provider again and returns a new engine. No instance is cached
	 * here.
	 */
	@Override
	public DownloadEngine get()
	{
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
