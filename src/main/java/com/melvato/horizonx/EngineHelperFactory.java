package com.melvato.horizonx;

import plugin.EngineAttachment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

/**
 * Lazy source of the EngineAttachment behind MainActivity.getEngineHelper(). It is first read when
 * the Flutter engine is configured.
 */
public final class EngineHelperFactory extends Lambda implements Function0 {
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public EngineHelperFactory(Scope call, Qualifier secondCall, Function0 thirdCall) {
        super(0);
        this.scope = call;
        this.qualifier = secondCall;
        this.parameters = thirdCall;
    }

    /**
     * Looks up EngineAttachment in the captured scope. Qualifier and parameters are null as passed
     * by MainActivity. An unresolved definition throws here.
     */
    @Override
    public final Object invoke() {
        Scope injectScope = this.scope;
        Qualifier injectQualifier = this.qualifier;
        Function0 injectParameters = this.parameters;
        Object instance = injectScope.get(Reflection.getOrCreateKotlinClass(EngineAttachment.class), injectQualifier, injectParameters);
        return instance;
    }
}
