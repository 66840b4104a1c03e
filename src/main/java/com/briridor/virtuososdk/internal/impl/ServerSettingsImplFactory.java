package com.briridor.virtuososdk.internal.impl;

import android.content.Context;

import bu.a_2;
import ts.c_2;

/**
 * get() reads both providers on every call and returns a new ServerSettingsImpl. The String
 * provider supplies the clientToken argument.
 */
public final class ServerSettingsImplFactory implements c_2 {
  public final a_2<Context> contextProvider;

  public final a_2<String> stringProvider;

  public ServerSettingsImplFactory(a_2<Context> contextProvider,
      a_2<String> stringProvider) {
    this.contextProvider = contextProvider;
    this.stringProvider = stringProvider;
  }

  @Override
  public ServerSettingsImpl get() {
    return newInstance(contextProvider.get(), stringProvider.get());
  }

  public static ServerSettingsImplFactory create(a_2<Context> contextProvider,
      a_2<String> stringProvider) {
    return new ServerSettingsImplFactory(contextProvider, stringProvider);
  }

  public static ServerSettingsImpl newInstance(Context context, String clientToken) {
    return new ServerSettingsImpl(context, clientToken);
  }
}
