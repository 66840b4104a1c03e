package ads.store;

import android.content.Context;

import com.briridor.virtuososdk.internal.impl.RegistryInstanceImpl;

/**
 * get() builds a new ContentSettings on every call, reading all three providers at that moment.
 */
public final class ContentSettingsFactory implements ts.c_2 {
  public final bu.a_2<Context> contextProvider;

  public final bu.a_2<String> nameProvider;

  public final bu.a_2<RegistryInstanceImpl> registryProvider;

  public ContentSettingsFactory(bu.a_2<Context> contextProvider,
      bu.a_2<String> nameProvider, bu.a_2<RegistryInstanceImpl> registryProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.registryProvider = registryProvider;
  }

  @Override
  public ContentSettings get() {
    // Nothing here caches the result, and each instance starts its own save thread.
    return newInstance(contextProvider.get(), nameProvider.get(), registryProvider.get());
  }

  public static ContentSettingsFactory create(bu.a_2<Context> contextProvider,
      bu.a_2<String> nameProvider, bu.a_2<RegistryInstanceImpl> registryProvider) {
    return new ContentSettingsFactory(contextProvider, nameProvider, registryProvider);
  }

  public static ContentSettings newInstance(Context context, String name,
      RegistryInstanceImpl registry) {
    return new ContentSettings(context, name, registry);
  }
}
