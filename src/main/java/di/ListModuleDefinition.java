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

    /**
     * DeepLinkPlugin and MultiWindowModePlugin are singles, so the plugin list holds the same
     * instances that other lookups get.
     */
    public final void configure(Module module) {
        Intrinsics.checkNotNullParameter(module, "$this$module");

        DefinitionFactory definitions = DefinitionFactory.INSTANCE;
        // Keyed on the raw List class, so lookups must ask for List itself.
        BeanDefinition m = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(List.class));
        m.setDefinition(ItemListFactory.instance);
        m.setKind(Kind.Single);
        module.declareDefinition(m, new Options(false, false));

        BeanDefinition m2 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(DeepLinkPlugin.class));
        m2.setDefinition(ItemFactory.instance);
        m2.setKind(Kind.Single);
        module.declareDefinition(m2, new Options(false, false));

        BeanDefinition m3 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(MultiWindowModePlugin.class));
        m3.setDefinition(ItemStoreFactory.instance);
        m3.setKind(Kind.Single);
        module.declareDefinition(m3, new Options(false, false));

        // Executor2 is a factory: each lookup gets a new BlockingMethodInvoker.
        BeanDefinition m4 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(Executor2.class));
        m4.setDefinition(ItemCallbackFactory.instance);
        m4.setKind(Kind.Factory);
        module.declareDefinition(m4, new Options(false, false));
    }


    @Override
    public Object invoke(Object receiver) {
        configure((Module) receiver);
        return Unit.INSTANCE;
    }
}
