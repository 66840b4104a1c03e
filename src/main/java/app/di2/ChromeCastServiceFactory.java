/*
 * A Koin factory lambda that supplies the OfflinePlugin singleton as an OfflinePluginImpl built
 * from the Android context.
 */
package app.di2;

import app.offline2.OfflinePlugin;
import app.offline2.OfflinePluginImpl;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.scope.Scope;

public final class ChromeCastServiceFactory extends Lambda<OfflinePlugin> implements Function2<Scope, org.koin.core.parameter.DefinitionParameters, OfflinePlugin> {
    public static final ChromeCastServiceFactory INSTANCE = new ChromeCastServiceFactory();

    public ChromeCastServiceFactory() {
        super(2);
    }

    @Override // Function2
    public final OfflinePlugin invoke(Scope scope, org.koin.core.parameter.DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");
        // Through the secondary type declared in the chrome-cast module, this same object also
        // answers lookups of TitleCardView.
        return new OfflinePluginImpl(org.koin.android.ext.koin.ModuleExtKt.androidContext(scope));
    }
}
