package di;

import app.di.BeanDefinition;
import app.di.Definitions;
import app.di.Kind;
import app.di.Options;
import app.accessibility.DeepLinkPlugin;
import app.accessibility.MultiWindowModePlugin;
import app.viper.core.Executor2;
import core.types.Unit;
import dw.Module;
import java.util.List;
import pu.Function1;
import qu.Intrinsics;
import qu.Lambda;
import qu.Reflection;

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
        Intrinsics.f(module, "$this$module");

        Definitions definitions = Definitions.INSTANCE;
        // Keyed on the raw List class, so lookups must ask for List itself.
        BeanDefinition m = new BeanDefinition(null, null, Reflection.b(List.class));
        m.setDefinition(ItemListFactory.instance);
        m.setKind(Kind.Single);
        module.a(m, new Options(false, false));

        BeanDefinition m2 = new BeanDefinition(null, null, Reflection.b(DeepLinkPlugin.class));
        m2.setDefinition(ItemFactory.instance);
        m2.setKind(Kind.Single);
        module.a(m2, new Options(false, false));

        BeanDefinition m3 = new BeanDefinition(null, null, Reflection.b(MultiWindowModePlugin.class));
        m3.setDefinition(ItemStoreFactory.instance);
        m3.setKind(Kind.Single);
        module.a(m3, new Options(false, false));

        // Executor2 is a factory: each lookup gets a new BlockingMethodInvoker.
        BeanDefinition m4 = new BeanDefinition(null, null, Reflection.b(Executor2.class));
        m4.setDefinition(ItemCallbackFactory.instance);
        m4.setKind(Kind.Factory);
        module.a(m4, new Options(false, false, 1, null));
    }


    @Override
    public Object invoke(Object receiver) {
        configure((Module) receiver);
        return Unit.INSTANCE;
    }
}
