package com.briridor.virtuososdk.internal.impl;

import android.content.Context;

import bu.a_2;
import ts.c_2;

/**
 * get() reads contextProvider on every call, so each call builds a new ParserObserverClient with
 * its own observer maps.
 */
public final class ParserObserverClientFactory implements c_2 {
  public final a_2<Context> contextProvider;

  public ParserObserverClientFactory(a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ParserObserverClient get() {
    return newInstance(contextProvider.get());
  }

  public static ParserObserverClientFactory create(a_2<Context> contextProvider) {
    return new ParserObserverClientFactory(contextProvider);
  }

  public static ParserObserverClient newInstance(Context context) {
    return new ParserObserverClient(context);
  }
}
