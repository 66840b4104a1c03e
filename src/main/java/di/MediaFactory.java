/*
 * Supplies LaunchConfig as an AppConfig over the Android context; PlaybackModuleDefinition
 * registers it with Kind.Factory, so each get builds a new AppConfig rather than sharing one.
 */
package di;

import app.viper.core.LaunchConfig;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import app.prefs2.AppConfig;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class MediaFactory extends Lambda<LaunchConfig> implements Function2<Scope, DefinitionParameters, LaunchConfig> {
    public static final MediaFactory instance = new MediaFactory();

    public MediaFactory() {
        super(2);
    }

    @Override
    public final LaunchConfig invoke(Scope scope, DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$factory");
        Intrinsics.checkNotNullParameter(parameters, "it");

        // The context comes from the container's androidContext registration made in startDi.
        return new AppConfig(
                org.koin.android.ext.koin.ModuleExtKt.androidContext(scope)
        );
    }


}
