/*
 * Builds ParserObserverClient instances for dependency injection: get() reads the context provider
 * and passes the value to newInstance, so every call yields a new client with empty observer maps
 * and no service binding yet.
 */
package com.briridor.virtuososdk.internal.impl;

import android.content.Context;

import javax.inject.Provider;
import dagger.internal.Factory;

public final class ParserObserverClientFactory implements Factory<ParserObserverClient> {
  public final Provider<Context> contextProvider;

  public ParserObserverClientFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ParserObserverClient get() {
    return newInstance(contextProvider.get());
  }

  public static ParserObserverClientFactory create(Provider<Context> contextProvider) {
    return new ParserObserverClientFactory(contextProvider);
  }

  public static ParserObserverClient newInstance(Context context) {
    return new ParserObserverClient(context);
  }
}
