package di;

import app.viper.core.LaunchConfig;
import ew.DefinitionParameters;
import hw.Scope;
import app.prefs2.AppConfig;
import pu.Function2;
import qu.Intrinsics;
import qu.Lambda;

/**
 * Registered as a factory, so every LaunchConfig lookup returns a new AppConfig built from the
 * scope.
 */
public final class MediaFactory extends Lambda<LaunchConfig> implements Function2<Scope, DefinitionParameters, LaunchConfig> {
    public static final MediaFactory instance = new MediaFactory();

    public MediaFactory() {
        super(2);
    }

    @Override
    public final LaunchConfig invoke(Scope $this$factory, DefinitionParameters it) {
        Intrinsics.f($this$factory, "$this$factory");
        Intrinsics.f(it, "it");

        return new AppConfig(
                xv.b_2.a($this$factory)
        );
    }


}
