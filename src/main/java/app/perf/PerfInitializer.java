/*
 * Wires Firebase Performance into app startup from inside the constructor. It gives the config
 * resolver the application context, registers lifecycle and cold-start hooks, optionally starts
 * the app-start trace, subscribes to session changes and starts gauge collection.
 */
package app.perf;

import android.content.Context;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.session.SessionManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.StartupTime;
import com.google.firebase.perf.application.AppStateMonitor;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.session.PerfSession;
import com.google.firebase.sessions.api.FirebaseSessionsDependencies;
import com.google.firebase.sessions.api.SessionSubscriber;

import java.util.concurrent.Executor;

import com.google.firebase.sessions.FirebaseSessions;

/**
 * Component to initialize FirebasePerformance.
 */
public class PerfInitializer
{
	public PerfInitializer(FirebaseApp app, FirebaseSessions event,
		StartupTime installations, Executor remoteConfig)
	{
		final Context appCtx = app.getApplicationContext();

		ConfigResolver.getInstance().setApplicationContext(appCtx);
		AppStateMonitor appStateMonitor = AppStateMonitor.getInstance();
		appStateMonitor.registerActivityLifecycleCallbacks(appCtx);
		// On cold start, PerfStartCallback only calls FirebasePerformance.getInstance().
		appStateMonitor.registerForAppColdStart(new PerfStartCallback());
		// The app-start trace is hooked only when a StartupTime is passed; its background-start
		// runnable then runs on the given executor, which must be non-null in that case.
		if (installations != null)
		{
			AppStartTrace trace = AppStartTrace.getInstance();
			trace.registerActivityLifecycleCallbacks(appCtx);
			remoteConfig.execute(new AppStartTrace.StartFromBackgroundRunnable(trace));
		}
		// Keeps the perf session in step with the reported session id.
		FirebaseSessionsDependencies.register(new SessionSubscriber()
		{
			@Override
			public void onSessionChanged(SessionSubscriber.SessionDetails eventInfo)
			{
				// Each new session id replaces the current perf session with one that carries that
				// id.
				PerfSession newSettings = PerfSession.createWithId(eventInfo.getSessionId());
				SessionManager.getInstance().updatePerfSession(newSettings);
			}

			@Override
			public boolean isDataCollectionEnabled()
			{
				return false;
			}

			@Override
			public SessionSubscriber.Name getSessionSubscriberName()
			{
				return SessionSubscriber.Name.PERFORMANCE;
			}
		});
		SessionManager.getInstance().initializeGaugeCollection();
	}
}
