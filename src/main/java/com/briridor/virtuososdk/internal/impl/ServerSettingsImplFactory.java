/*
 * Builds ServerSettingsImpl instances for dependency injection: get() reads the context and string
 * providers once each per call and passes them to newInstance, which calls the ServerSettingsImpl
 * constructor, yielding a new instance per call.
 */
package com.briridor.virtuososdk.internal.impl;

import android.content.Context;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class ServerSettingsImplFactory implements Factory<ServerSettingsImpl> {
  public final Provider<Context> contextProvider;

  /**
   * Supplies the clientToken argument of the ServerSettingsImpl constructor.
   */
  public final Provider<String> stringProvider;

  public ServerSettingsImplFactory(Provider<Context> contextProvider,
      Provider<String> stringProvider) {
    this.contextProvider = contextProvider;
    this.stringProvider = stringProvider;
  }

  @Override
  public ServerSettingsImpl get() {
    return newInstance(contextProvider.get(), stringProvider.get());
  }

  public static ServerSettingsImplFactory create(Provider<Context> contextProvider,
      Provider<String> stringProvider) {
    return new ServerSettingsImplFactory(contextProvider, stringProvider);
  }

  public static ServerSettingsImpl newInstance(Context context, String clientToken) {
    return new ServerSettingsImpl(context, clientToken);
  }
}
