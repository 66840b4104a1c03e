/*
 * Supplies Boolean.TRUE on every invoke. MainActivity's embeddedFlag lazy uses the shared
 * INSTANCE, so isEmbedded returns true.
 */
package com.melvato.horizonx;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TrueProvider extends Lambda<Boolean> implements Function0<Boolean> {
    public static final TrueProvider INSTANCE = new TrueProvider();

    public TrueProvider() {
        super(0);
    }

    @Override
    public final Boolean invoke() {
       return Boolean.TRUE;
    }
}
