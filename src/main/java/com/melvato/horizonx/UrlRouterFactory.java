/*
 * Resolves a DeepLinkPlugin from a Koin scope when invoked. MainActivity's urlRouter lazy holds
 * it, so the lookup waits until routeIntent first forwards a browsable deep link.
 */
package com.melvato.horizonx;

import app.accessibility.DeepLinkPlugin;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

public final class UrlRouterFactory extends Lambda implements Function0 {
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public UrlRouterFactory(Scope scope, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        // The null qualifier and parameters from MainActivity select the unqualified binding.
        return this.scope.get(Reflection.getOrCreateKotlinClass(DeepLinkPlugin.class), this.qualifier, this.parameters);
    }
}
