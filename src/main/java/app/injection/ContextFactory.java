package app.injection;

import android.content.Context;

import ts.Preconditions;
import ts.c_2;

/**
 * Provides the context held by AppInfo. This is the root dependency that almost every other
 * provider receives.
 */
public final class ContextFactory implements c_2<Context> {
  public final AppInfo appInfo;

  public ContextFactory(AppInfo appInfo) {
    this.appInfo = appInfo;
  }

  @Override
  public Context get() {
    return provideContext(appInfo);
  }

  public static ContextFactory create(AppInfo appInfo) {
    return new ContextFactory(appInfo);
  }

  public static Context provideContext(AppInfo instance) {
    return Preconditions.d(instance.getContext());
  }
}
