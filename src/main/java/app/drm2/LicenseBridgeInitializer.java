/*
 * Zero-argument function that resolves the Executor2 instance from a Koin scope;
 * DrmLicenseCallback wraps it in a kotlin.Lazy, so the lookup runs when getLicenseRequestBridge is
 * first called.
 */
package app.drm2;

import app.viper.core.Executor2;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class LicenseBridgeInitializer extends Lambda implements kotlin.jvm.functions.Function0
{
    public final org.koin.core.scope.Scope scope;

    public final org.koin.core.qualifier.Qualifier qualifier;

    public final kotlin.jvm.functions.Function0 parameters;

    public LicenseBridgeInitializer(org.koin.core.scope.Scope scope,
        org.koin.core.qualifier.Qualifier qualifier,
        kotlin.jvm.functions.Function0 parameters)
    {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    @Override
    public final Object invoke()
    {
        // Qualifier and parameters are forwarded unchanged and are null as DrmLicenseCallback
        // constructs it.
        return this.scope.get(Reflection.getOrCreateKotlinClass(Executor2.class), qualifier, parameters);
    }
}
