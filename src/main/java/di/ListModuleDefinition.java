/*
 * Declares the plugin list, the two plugins it shares and the Executor2 for Koin; ListModule
 * invokes INSTANCE once with its Module, and invoke casts the receiver and calls configure.
 * Declaration order carries no dependency, since each factory runs only when its type is first
 * requested.
 */
package di;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.DefinitionFactory;
import org.koin.core.definition.Kind;
import org.koin.core.definition.Options;
import app.accessibility.DeepLinkPlugin;
import app.accessibility.MultiWindowModePlugin;
import app.viper.core.Executor2;
import kotlin.Unit;
import org.koin.core.module.Module;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class ListModuleDefinition extends Lambda implements Function1 {

    public static final ListModuleDefinition INSTANCE = new ListModuleDefinition();


    public ListModuleDefinition() {
        super(1);
    }

    public final void configure(Module module) {
        Intrinsics.checkNotNullParameter(module, "$this$module");

        DefinitionFactory definitions = DefinitionFactory.INSTANCE;
        // Registered under the raw List class with no qualifier, so a get for List in the
        // container resolves to this plugin list, whatever element type the caller expects.
        BeanDefinition pluginList = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(List.class));
        pluginList.setDefinition(ItemListFactory.instance);
        pluginList.setKind(Kind.Single);
        // Options(false, false): built on first request, not at container start, and not allowed
        // to override an earlier definition of the same type.
        module.declareDefinition(pluginList, new Options(false, false));

        BeanDefinition deepLinkPlugin = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(DeepLinkPlugin.class));
        deepLinkPlugin.setDefinition(ItemFactory.instance);
        deepLinkPlugin.setKind(Kind.Single);
        module.declareDefinition(deepLinkPlugin, new Options(false, false));

        BeanDefinition multiWindowModePlugin = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(MultiWindowModePlugin.class));
        multiWindowModePlugin.setDefinition(ItemStoreFactory.instance);
        multiWindowModePlugin.setKind(Kind.Single);
        module.declareDefinition(multiWindowModePlugin, new Options(false, false));

        BeanDefinition executor = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(Executor2.class));
        executor.setDefinition(ItemCallbackFactory.instance);
        // Kind.Factory caches no instance, so each get for Executor2 calls ItemCallbackFactory and
        // returns a new BlockingMethodInvoker.
        executor.setKind(Kind.Factory);
        module.declareDefinition(executor, new Options(false, false));
    }


    @Override
    public Object invoke(Object receiver) {
        configure((Module) receiver);
        return Unit.INSTANCE;
    }
}
