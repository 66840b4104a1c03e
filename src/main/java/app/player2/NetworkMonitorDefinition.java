/*
 * Koin single definition that builds a PersistentLicenseStorage from the Android context
 * registered with Koin.
 */
package app.player2;

import drm.license.PersistentLicenseStorage;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

public final class NetworkMonitorDefinition extends Lambda<PersistentLicenseStorage> implements Function2<Scope, DefinitionParameters, PersistentLicenseStorage> {
    public static final NetworkMonitorDefinition INSTANCE = new NetworkMonitorDefinition();

    public NetworkMonitorDefinition() {
        super(2);
    }

    @Override
    public final PersistentLicenseStorage invoke(Scope single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // androidContext reads the context given when Koin was started, so this call needs one to
        // have been registered. As a single, one storage is created per container on first
        // request.
        return new PersistentLicenseStorage(ModuleExtKt.androidContext(single));
    }
}
