/*
 * Supplies AssetParseManager instances for dependency injection. Each get call draws the context,
 * authority and MpdManifestSink from their providers and builds a new manager, so no instance is
 * cached or shared here.
 */
package app.delete;

import android.content.Context;

import app.manifest.MpdManifestSink;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ParseManagerFactory implements Factory<AssetParseManager> {
  public final Provider<Context> contextProvider;
  public final Provider<String> authorityProvider;
  public final Provider<MpdManifestSink> queueProvider;
  public ParseManagerFactory(Provider<Context> contextProvider, Provider<String> authorityProvider, Provider<MpdManifestSink> queueProvider) {
    this.contextProvider = contextProvider;
    this.authorityProvider = authorityProvider;
    this.queueProvider = queueProvider;
  }
  @Override
  public AssetParseManager get() {
    return newInstance(contextProvider.get(), authorityProvider.get(), queueProvider.get());
  }
  public static ParseManagerFactory create(Provider<Context> contextProvider, Provider<String> authorityProvider, Provider<MpdManifestSink> queueProvider) {
    return new ParseManagerFactory(contextProvider, authorityProvider, queueProvider);
  }
  /**
   * Can be called directly without providers; it passes its arguments straight to the constructor.
   */
  public static AssetParseManager newInstance(Context ctx, String auth, MpdManifestSink populator) {
    return new AssetParseManager(ctx, auth, populator);
  }
}
