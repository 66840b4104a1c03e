/*
 * Resolves a MultiWindowModePlugin from a Koin scope when invoked. MainActivity wraps it in
 * LazyKt.lazy for its downloadManager field, so the lookup waits until getMultiWindowController
 * first reads it.
 */
package com.melvato.horizonx;

import app.accessibility.MultiWindowModePlugin;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

public final class DownloadManagerFactory extends Lambda implements Function0 {
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public DownloadManagerFactory(Scope scope, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        // MainActivity passes a null qualifier and null parameters, so the unqualified binding for
        // the type is looked up.
        return this.scope.get(Reflection.getOrCreateKotlinClass(MultiWindowModePlugin.class), this.qualifier, this.parameters);
    }
}
