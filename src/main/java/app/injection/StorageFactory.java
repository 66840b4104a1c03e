/*
 * Factory that yields the download.service Monitor by handing a freshly fetched Context to
 * StorageModule; it does for the storage binding what ConfigFactory does for the DownloadStore.
 */
package app.injection;

import android.content.Context;

import download.service.Monitor;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class StorageFactory implements Factory<Monitor> {
  public final StorageModule module;

  public final Provider<Context> contextProvider;

  public StorageFactory(StorageModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Monitor get() {
    // Nothing is cached here; the component wraps this factory in DoubleCheck, so the Monitor is a
    // single instance for each component.
    return provideStorage(module, contextProvider.get());
  }

  public static StorageFactory create(StorageModule module, Provider<Context> contextProvider) {
    return new StorageFactory(module, contextProvider);
  }

  /**
   * The module's result passes through Preconditions.checkNotNullFromProvides before it reaches the caller.
   */
  public static Monitor provideStorage(StorageModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideStorage(context));
  }
}
