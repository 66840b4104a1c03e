/*
 * Builds RegistryInstanceImpl instances for dependency injection: get() reads the context provider
 * once per call and passes the value to newInstance, which calls the RegistryInstanceImpl
 * constructor, so each call produces a separate instance.
 */
package com.briridor.virtuososdk.internal.impl;

import android.content.Context;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class RegistryInstanceImplFactory implements Factory<RegistryInstanceImpl> {
  public final Provider<Context> contextProvider;

  public RegistryInstanceImplFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RegistryInstanceImpl get() {
    return newInstance(contextProvider.get());
  }

  public static RegistryInstanceImplFactory create(Provider<Context> contextProvider) {
    return new RegistryInstanceImplFactory(contextProvider);
  }

  public static RegistryInstanceImpl newInstance(Context context) {
    return new RegistryInstanceImpl(context);
  }
}
