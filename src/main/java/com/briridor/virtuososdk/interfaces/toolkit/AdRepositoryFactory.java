/*
 * Builds AdRepository objects for Dagger: get() reads a Context and a String from the two
 * providers and passes them to the static createAdRepository, which hands them to the AdRepository
 * constructor as the context and the database provider key.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AdRepositoryFactory implements Factory<AdRepository> {
  public final Provider<Context> contextProvider;

  public final Provider<String> stringProvider;

  public AdRepositoryFactory(Provider<Context> contextProvider, Provider<String> stringProvider) {
    this.contextProvider = contextProvider;
    this.stringProvider = stringProvider;
  }

  @Override
  public AdRepository get() {
    // Every call constructs a new AdRepository, since nothing is cached here.
    return createAdRepository(contextProvider.get(), stringProvider.get());
  }

  public static AdRepositoryFactory create(Provider<Context> contextProvider,
      Provider<String> stringProvider) {
    return new AdRepositoryFactory(contextProvider, stringProvider);
  }

  public static AdRepository createAdRepository(Context context, String string) {
    return new AdRepository(context, string);
  }
}
