package app.perf;

/**
 * Callback registered with the app state monitor; forwards to {@link DownloadEngine}.
 */
public final class PerfStartCallback implements com.google.firebase.perf.application.AppStateMonitor.AppColdStartCallback
{
	/**
	 * Called by the app state monitor. It does nothing itself beyond forwarding.
	 */
	@Override
	public void onAppColdStart()
	{
		com.google.firebase.perf.FirebasePerformance.getInstance();
	}
}
