/*
 * Supplies Executor2 as a BlockingMethodInvoker; ListModuleDefinition registers it with
 * Kind.Factory, so each get for Executor2 runs invoke again and returns a new invoker rather than
 * a shared one.
 */
package di;

import app.accessibility.BlockingMethodInvoker;
import app.viper.core.Executor2;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ItemCallbackFactory extends Lambda<Executor2> implements Function2<Scope, DefinitionParameters, Executor2> {

    public static final ItemCallbackFactory instance = new ItemCallbackFactory();

    public ItemCallbackFactory() {
        super(2);
    }

    @Override
    public final Executor2 invoke(Scope scope, DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$factory");
        Intrinsics.checkNotNullParameter(parameters, "it");

        return new BlockingMethodInvoker();
    }


}
