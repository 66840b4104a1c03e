package app.delete;

import android.content.Context;

import app.manifest.MpdManifestSink;

import bu.a_2;

import ts.c_2;

public final class ParseManagerFactory implements c_2<AssetParseManager> {
  public final a_2<Context> contextProvider;
  public final a_2<String> authorityProvider;
  public final a_2<MpdManifestSink> queueProvider;
  public ParseManagerFactory(a_2<Context> contextProvider, a_2<String> authorityProvider, a_2<MpdManifestSink> queueProvider) {
    this.contextProvider = contextProvider;
    this.authorityProvider = authorityProvider;
    this.queueProvider = queueProvider;
  }
  @Override
  public AssetParseManager get() {
    // Each get builds a new AssetParseManager and reads all three providers again; nothing is
    // cached here.
    return newInstance(contextProvider.get(), authorityProvider.get(), queueProvider.get());
  }
  public static ParseManagerFactory create(a_2<Context> contextProvider, a_2<String> authorityProvider, a_2<MpdManifestSink> queueProvider) {
    return new ParseManagerFactory(contextProvider, authorityProvider, queueProvider);
  }
  /**
   * Static, so callers can build an instance without providers.
   */
  public static AssetParseManager newInstance(Context ctx, String auth, MpdManifestSink populator) {
    return new AssetParseManager(ctx, auth, populator);
  }
}
