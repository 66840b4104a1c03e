/*
 * Resolves a TitleCardView from a Koin scope when invoked. OfflineLifecycleObserver keeps it
 * behind a lazy, so nothing is looked up until its first lifecycle callback reads
 * getOfflineManager.
 */
package com.melvato.horizonx;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.offline2.TitleCardView;

import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;

public final class OfflineManagerFactory extends Lambda implements Function0 {
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public OfflineManagerFactory(Scope scope, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        // A null qualifier and null parameters select the unqualified binding.
        return this.scope.get(Reflection.getOrCreateKotlinClass(TitleCardView.class), this.qualifier, this.parameters);
    }
}
