/*
 * Application subclass that initializes StreamUtil before the framework's onCreate runs, then
 * registers itself with the AppCore registry.
 */
package app.shell;

import android.app.Activity;
import android.app.Application;

import core.AppCore;
import startup.StreamUtil;

/**
 * Base application that runs some common setup
 */
public class BaseApplication extends Application
{
	public Activity currentActivity = null;

	@Override
	public void onCreate()
	{
		StreamUtil.init(this);
		super.onCreate();
		
		AppCore.getInstance().getRegistry().register(this);
	}
}
