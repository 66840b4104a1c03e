/*
 * Deferred lookup of WidgetPreferences from a Koin Scope given at construction, so unlike the
 * providers used by PIPActivity it needs no Android component. invoke() asks that scope for the
 * preferences, passing the stored qualifier and parameter supplier.
 */
package com.melvato.horizonx.widgets;

import app.widget2.WidgetPreferences;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class PrefsProvider extends Lambda<Object> implements kotlin.jvm.functions.Function0<Object> {
    /**
     * WidgetsRebootBroadcastReceiver passes the root scope, with a null qualifier and null
     * parameters.
     */
    public final org.koin.core.scope.Scope scope;

    public final org.koin.core.qualifier.Qualifier qualifier;

    public final kotlin.jvm.functions.Function0<org.koin.core.parameter.DefinitionParameters> parameters;

    public PrefsProvider(org.koin.core.scope.Scope scope, org.koin.core.qualifier.Qualifier qualifier, kotlin.jvm.functions.Function0<org.koin.core.parameter.DefinitionParameters> parameters) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke() {
        return this.scope.get(Reflection.getOrCreateKotlinClass(WidgetPreferences.class), this.qualifier, this.parameters);
    }
}
