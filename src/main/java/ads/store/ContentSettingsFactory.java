/*
 * Dagger factory for ContentSettings: get() pulls a context, package name and registry from its
 * providers and passes them to newInstance. Every call builds a new instance, each starting its
 * own save thread.
 */
package ads.store;

import android.content.Context;

import com.briridor.virtuososdk.internal.impl.RegistryInstanceImpl;

public final class ContentSettingsFactory implements dagger.internal.Factory<ContentSettings> {
  public final javax.inject.Provider<Context> contextProvider;

  public final javax.inject.Provider<String> nameProvider;

  public final javax.inject.Provider<RegistryInstanceImpl> registryProvider;

  public ContentSettingsFactory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<String> nameProvider, javax.inject.Provider<RegistryInstanceImpl> registryProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.registryProvider = registryProvider;
  }

  @Override
  public ContentSettings get() {
    return newInstance(contextProvider.get(), nameProvider.get(), registryProvider.get());
  }

  public static ContentSettingsFactory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<String> nameProvider, javax.inject.Provider<RegistryInstanceImpl> registryProvider) {
    return new ContentSettingsFactory(contextProvider, nameProvider, registryProvider);
  }

  public static ContentSettings newInstance(Context context, String name,
      RegistryInstanceImpl registry) {
    // Takes ready values, so an instance can be built without providers.
    return new ContentSettings(context, name, registry);
  }
}
