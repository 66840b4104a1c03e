package com.briridor.virtuososdk.internal.impl;

import android.content.Context;

import bu.a_2;
import ts.c_2;

/**
 * get() reads contextProvider on every call and returns a new RegistryInstanceImpl each time.
 */
public final class RegistryInstanceImplFactory implements c_2 {
  public final a_2<Context> contextProvider;

  public RegistryInstanceImplFactory(a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RegistryInstanceImpl get() {
    return newInstance(contextProvider.get());
  }

  public static RegistryInstanceImplFactory create(a_2<Context> contextProvider) {
    return new RegistryInstanceImplFactory(contextProvider);
  }

  public static RegistryInstanceImpl newInstance(Context context) {
    return new RegistryInstanceImpl(context);
  }
}
