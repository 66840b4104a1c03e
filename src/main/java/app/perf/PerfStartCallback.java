package app.perf;

/**
 * Callback registered with the app state monitor; forwards to {@link DownloadEngine}.
 */
public final class PerfStartCallback implements th.a_2.a_3
{
	/**
	 * Called by the app state monitor. It does nothing itself beyond forwarding.
	 */
	@Override
	public void a()
	{
		DownloadEngine.onAppStateEvent();
	}
}
