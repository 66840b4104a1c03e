/*
 * Builds AssetDeleter instances for dependency injection. get() reads the three providers and
 * passes their values to newDeleter, which calls the constructor. create() only wraps the
 * providers in a new factory.
 */
package app.delete;

import android.content.Context;

import dagger.internal.Factory;

import app.download3.DownloadStore;

import javax.inject.Provider;

public final class AssetDeleterFactory implements Factory<AssetDeleter>
{
	public final Provider<Context> contextProvider;
	public final Provider<String> packageNameProvider;
  public final Provider<DownloadStore> listenerProvider;

  public AssetDeleterFactory(Provider<Context> contextProvider,
      Provider<String> packageNameProvider,
      Provider<DownloadStore> listenerProvider) {
    this.contextProvider = contextProvider;
    this.packageNameProvider = packageNameProvider;
    this.listenerProvider = listenerProvider;
  }

  @Override
  public AssetDeleter get() {
    // The providers are read on every call, so each get() returns a new AssetDeleter rather than a
    // shared one.
    return newDeleter(contextProvider.get(),
        packageNameProvider.get(),
        listenerProvider.get());
  }

  public static AssetDeleterFactory create(Provider<Context> contextProvider,
      Provider<String> packageNameProvider,
      Provider<DownloadStore> listenerProvider) {
    return new AssetDeleterFactory(contextProvider, packageNameProvider, listenerProvider);
  }

  public static AssetDeleter newDeleter(Context context, String packageName, DownloadStore listener) {
    return new AssetDeleter(context,packageName, listener);
  }

}
