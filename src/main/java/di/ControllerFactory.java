/*
 * Supplies the EnabledFlag single for PlaybackModuleDefinition; it reads nothing from the scope,
 * and because the kind is Single the flag built here is the one instance every get returns.
 */
package di;

import app.viper.core.EnabledFlag;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ControllerFactory extends Lambda<EnabledFlag> implements Function2<Scope, DefinitionParameters, EnabledFlag> {

    public static final ControllerFactory instance = new ControllerFactory();

    public ControllerFactory() {
        super(2);
    }

    @Override
    public final EnabledFlag invoke(Scope scope, DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");

        return new EnabledFlag();
    }


}
