package app.navigation;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.flow.BackHandler;
import app.host.PlayerCallbacks;
import app.routing.DefaultFragmentRouter;
import app.routing.FragmentRouter;
import app.session.FlowSession;

/**
 * Handles intent processing and navigation within the application.
 * A VIEW intent is processed while the handler is armed; otherwise the page type extra
 * is processed only once.
 * Usage:
 * <pre>
 * IntentHandler handler = new IntentHandlerImpl(activity);
 * handler.handleIntent(intent);
 * </pre>
 */
public class IntentHandlerImpl implements IntentHandler
{
	public final FragmentManager fragmentManager;

	public final PlayerCallbacks host;

	public final FragmentRouter navigator;

	/**
	 * Set once the page type extra has been handled and never cleared, so that branch runs at most
	 * once per instance.
	 */
	public boolean pageRequested;

	/**
	 * Starts true. Handling a VIEW intent clears it, and resetIntentState sets it again.
	 */
	public boolean firstIntentHandled;

	/**
	 * Constructs an IntentHandlerImpl instance.
	 *
	 * @param activity The activity hosting this handler.
	 */
	public IntentHandlerImpl(FragmentActivity activity)
	{
		this.fragmentManager = activity.getSupportFragmentManager();
		// The activity must implement PlayerCallbacks, or this cast throws ClassCastException.
		this.host = (PlayerCallbacks)activity;
		this.firstIntentHandled = true;
		FlowSession session = host.getTimer();
		this.navigator = new DefaultFragmentRouter(session);
	}

	@Override
	public void handleIntent(Intent intent)
	{
		// A VIEW intent that arrives while not armed falls through to the page type branch.
		if (firstIntentHandled && Intent.ACTION_VIEW.equals(intent.getAction()))
		{
			String url = intent.getDataString();
			navigateToUrl(url);
			firstIntentHandled = false;
		}
		else if (!pageRequested)
		{
			// Uses -1 when the extra is absent. The router decides what that value yields.
			int pageType = intent.getIntExtra("PAGE_TYPE", -1);
			navigateToPageType(pageType);
			pageRequested = true;
		}
	}

	@Override
	public void resetIntentState()
	{
		firstIntentHandled = true;
	}

	public final void navigateToUrl(String url)
	{
		Fragment fragment = navigator.fragmentForUrl(url);
		replaceFragment(fragment);
	}

	public final void navigateToPageType(int pageType)
	{
		Bundle bundle = new Bundle();
		Fragment fragment = navigator.fragmentForPage(bundle, pageType);
		replaceFragment(fragment);
	}

	/**
	 * A null fragment finishes the host activity instead of leaving the container unchanged.
	 */
	public final void replaceFragment(Fragment fragment)
	{
		if (fragment != null)
		{
			fragmentManager.l().m(host.getState(), fragment).f();
		}
		else
		{
			host.finish();
		}
	}

	@Override
	public void refreshFragment()
	{
		// The cast throws if the fragment shown in the container does not implement BackHandler. A
		// null result is passed through and skipped.
		BackHandler fragment = (BackHandler)fragmentManager.h0(host.getState());
		if (fragment != null)
		{
			fragment.onBackPressed();
		}
	}
}
