package di;

import app.viper.core.EnabledFlag;
import ew.DefinitionParameters;
import hw.Scope;
import pu.Function2;
import qu.Intrinsics;
import qu.Lambda;

/**
 * Supplies the EnabledFlag single. It reads nothing from the scope or the parameters.
 */
public final class ControllerFactory extends Lambda<EnabledFlag> implements Function2<Scope, DefinitionParameters, EnabledFlag> {

    public static final ControllerFactory instance = new ControllerFactory();

    public ControllerFactory() {
        super(2);
    }

    @Override
    public final EnabledFlag invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.f($this$single, "$this$single");
        Intrinsics.f(it, "it");

        return new EnabledFlag();
    }


}
