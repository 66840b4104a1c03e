package di;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.DefinitionFactory;
import org.koin.core.definition.Kind;
import org.koin.core.definition.Options;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import kotlin.Unit;
import org.koin.core.module.Module;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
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
    Intrinsics.checkNotNullParameter(module, "$this$module");

    DefinitionFactory definitions = DefinitionFactory.INSTANCE;
    BeanDefinition m = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(WidgetPreferences.class));
    m.setDefinition(ContextServiceFactory.instance);
    m.setKind(Kind.Single);
    module.declareDefinition(m, new Options(false, false));

    BeanDefinition m2 = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(MethodCallHandler.class));
    m2.setDefinition(ServiceManagerFactory.instance);
    m2.setKind(Kind.Single);
    module.declareDefinition(m2, new Options(false, false));

  }


  @Override
  public Object invoke(Object receiver) {
    configure((Module) receiver);
    return Unit.INSTANCE;
  }
}
