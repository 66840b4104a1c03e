/*
 * Dagger factory for AdParserManager: each get() reads a Context from the provider and builds a
 * new manager. Each instance therefore loads and caches its own parser provider.
 */
package com.briridor.virtuososdk.internal.impl;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AdParserManagerFactory implements Factory<AdParserManager> {
  public final Provider<Context> contextProvider;

  public AdParserManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AdParserManager get() {
    return newInstance(contextProvider.get());
  }

  public static AdParserManagerFactory create(Provider<Context> contextProvider) {
    return new AdParserManagerFactory(contextProvider);
  }

  public static AdParserManager newInstance(Context context) {
    return new AdParserManager(context);
  }
}
