/*
 * Factory exposing the Context held by an AppInfo. provideContext runs it through a null check, so
 * a missing Context throws when it is provided rather than later, when it is used.
 */
package app.injection;

import android.content.Context;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class ContextFactory implements Factory<Context> {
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
    return Preconditions.checkNotNullFromProvides(instance.getContext());
  }
}
