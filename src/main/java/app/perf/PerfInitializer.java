package app.perf;

import android.content.Context;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.perf.session.SessionManager;

import dg.e_2;
import dg.l_2;

import java.util.concurrent.Executor;

import app.clock.j_2;

/**
 * Component to initialize FirebasePerformance.
 */
public class PerfInitializer
{
	/**
	 * All wiring happens in the constructor; there is no separate start call.
	 */
	public PerfInitializer(e_2 app, j_2 event,
		l_2 installations, Executor remoteConfig)
	{
		final Context appCtx = app.l();

		uh.a_2.g().O(appCtx);
		th.a_2 appStateMonitor = th.a_2.b();
		appStateMonitor.h(appCtx);
		appStateMonitor.i(new PerfStartCallback());
		// The app start trace is registered only when an installations instance is given, and its
		// follow-up work runs on the supplied executor.
		if (installations != null)
		{
			AppStartTrace trace = AppStartTrace.n();
			trace.x(appCtx);
			remoteConfig.execute(new AppStartTrace.c_2(trace));
		}
		// Keeps the perf session in step with the reported session id.
		event.c(new li.b_2()
		{
			@Override
			public void a(li.b_2.b_3 eventInfo)
			{
				bi.a_2 newSettings = bi.a_2.c(eventInfo.a());
				SessionManager.getInstance().updatePerfSession(newSettings);
			}

			@Override
			public boolean b()
			{
				return false;
			}

			@Override
			public li.b_2.a_2 c()
			{
				return li.b_2.a_2.PERFORMANCE;
			}
		});
		// Gauge collection starts only after the session subscriber is registered.
		SessionManager.getInstance().initializeGaugeCollection();
	}
}
