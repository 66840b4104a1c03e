/*
 * Factory that produces a DownloadStore by asking a ConfigModule for one, using a Context taken
 * from the injected provider on each get() call.
 */
package app.injection;

import android.content.Context;

import app.download3.DownloadStore;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConfigFactory implements Factory<DownloadStore> {
  public final ConfigModule module;

  public final Provider<Context> contextProvider;

  public ConfigFactory(ConfigModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DownloadStore get() {
    // The Context is fetched afresh on every call and nothing is cached here; the component wraps
    // this factory in DoubleCheck to get one shared instance.
    return provideConfig(module, contextProvider.get());
  }

  public static ConfigFactory create(ConfigModule module, Provider<Context> contextProvider) {
    return new ConfigFactory(module, contextProvider);
  }

  /**
   * The module's result passes through Preconditions.checkNotNullFromProvides before it reaches the caller.
   */
  public static DownloadStore provideConfig(ConfigModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideConfig(context));
  }
}
