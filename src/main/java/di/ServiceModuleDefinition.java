package di;

import app.di.BeanDefinition;
import app.di.Definitions;
import app.di.Kind;
import app.di.Options;
import calls.CallHandler;
import core.types.Unit;
import dw.Module;
import pu.Function1;
import qu.Intrinsics;
import qu.Lambda;
import qu.Reflection;
import app.widget2.WidgetPreferences;

public final class ServiceModuleDefinition extends Lambda implements Function1 {

  public static final ServiceModuleDefinition INSTANCE = new ServiceModuleDefinition();


  public ServiceModuleDefinition() {
    super(1);
  }

  /**
   * WidgetPreferences is a single, so the call handler and other lookups share one instance. Both
   * bindings need a Context resolvable from the scope.
   */
  public final void configure(Module module) {
    Intrinsics.f(module, "$this$module");

    Definitions definitions = Definitions.INSTANCE;
    BeanDefinition m = new BeanDefinition(null, null, Reflection.b(WidgetPreferences.class));
    m.setDefinition(ContextServiceFactory.instance);
    m.setKind(Kind.Single);
    module.a(m, new Options(false, false));

    BeanDefinition m2 = new BeanDefinition(null, null, Reflection.b(CallHandler.class));
    m2.setDefinition(ServiceManagerFactory.instance);
    m2.setKind(Kind.Single);
    module.a(m2, new Options(false, false));

  }


  @Override
  public Object invoke(Object receiver) {
    configure((Module) receiver);
    return Unit.INSTANCE;
  }
}
