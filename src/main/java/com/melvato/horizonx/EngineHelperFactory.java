/*
 * Resolves an EngineAttachment from a Koin scope when invoked. MainActivity's engineHelper lazy
 * holds it, so the lookup waits until configureFlutterEngine first calls getEngineHelper.
 */
package com.melvato.horizonx;

import plugin.EngineAttachment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

public final class EngineHelperFactory extends Lambda implements Function0 {
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public EngineHelperFactory(Scope scope, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        // With the null qualifier and parameters that MainActivity passes, the unqualified binding
        // for the type is used.
        return this.scope.get(Reflection.getOrCreateKotlinClass(EngineAttachment.class), this.qualifier, this.parameters);
    }
}
