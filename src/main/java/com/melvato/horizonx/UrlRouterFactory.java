package com.melvato.horizonx;

import app.accessibility.DeepLinkPlugin;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

/**
 * Lazy source of the DeepLinkPlugin behind MainActivity.getUrlRouter(). It runs once, on first
 * access.
 */
public final class UrlRouterFactory extends Lambda implements Function0 {
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public UrlRouterFactory(Scope call, Qualifier secondCall, Function0 thirdCall) {
        super(0);
        this.scope = call;
        this.qualifier = secondCall;
        this.parameters = thirdCall;
    }

    /**
     * Looks up DeepLinkPlugin in the captured scope. Qualifier and parameters are null as passed
     * by MainActivity. An unresolved definition throws here.
     */
    @Override
    public final Object invoke() {
        Scope injectScope = this.scope;
        Qualifier injectQualifier = this.qualifier;
        Function0 injectParameters = this.parameters;
        Object instance = injectScope.get(Reflection.getOrCreateKotlinClass(DeepLinkPlugin.class), injectQualifier, injectParameters);
        return instance;
    }
}
