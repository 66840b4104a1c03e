package com.melvato.horizonx;

import app.accessibility.MultiWindowModePlugin;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

/**
 * Despite its name, this resolves the MultiWindowModePlugin used by
 * MainActivity.getMultiWindowController(). It runs once, on first access.
 */
public final class DownloadManagerFactory extends Lambda implements Function0 {
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public DownloadManagerFactory(Scope call, Qualifier secondCall, Function0 thirdCall) {
        super(0);
        this.scope = call;
        this.qualifier = secondCall;
        this.parameters = thirdCall;
    }

    /**
     * Looks up MultiWindowModePlugin in the captured scope. Qualifier and parameters are null as
     * passed by MainActivity. An unresolved definition throws here.
     */
    @Override
    public final Object invoke() {
        Scope injectScope = this.scope;
        Qualifier injectQualifier = this.qualifier;
        Function0 injectParameters = this.parameters;
        Object instance = injectScope.get(Reflection.getOrCreateKotlinClass(MultiWindowModePlugin.class), injectQualifier, injectParameters);
        return instance;
    }
}
