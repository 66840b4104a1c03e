/*
 * Factory exposing AppInfo's client package name. A null lookup throws here instead of injecting
 * null, and AppInfo leaves its cache empty, so the next call tries again.
 */
package app.injection;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class PackageNameFactory implements Factory<String> {
  public final AppInfo appInfo;

  public PackageNameFactory(AppInfo appInfo) {
    this.appInfo = appInfo;
  }

  @Override
  public String get() {
    return providePackageName(appInfo);
  }

  public static PackageNameFactory create(AppInfo appInfo) {
    return new PackageNameFactory(appInfo);
  }

  public static String providePackageName(AppInfo instance) {
    return Preconditions.checkNotNullFromProvides(instance.getPackageName());
  }
}
