/*
 * Declares WidgetPreferences and the MethodCallHandler that depends on it, both as singles.
 * ServiceModule passes INSTANCE to module(), which invokes it with the new Module; invoke casts
 * the receiver and calls configure.
 */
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

  public final void configure(Module module) {
    Intrinsics.checkNotNullParameter(module, "$this$module");

    DefinitionFactory definitions = DefinitionFactory.INSTANCE;
    // Declaration order does not matter here: singles are built on first get, so the handler finds
    // WidgetPreferences either way.
    BeanDefinition widgetPreferences = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(WidgetPreferences.class));
    widgetPreferences.setDefinition(ContextServiceFactory.instance);
    widgetPreferences.setKind(Kind.Single);
    module.declareDefinition(widgetPreferences, new Options(false, false));

    // Registered under the Flutter MethodCallHandler interface, so callers get the handler by that
    // type without naming WidgetMethodCallHandler.
    BeanDefinition methodCallHandler = new BeanDefinition(null, null, Reflection.getOrCreateKotlinClass(MethodCallHandler.class));
    methodCallHandler.setDefinition(ServiceManagerFactory.instance);
    methodCallHandler.setKind(Kind.Single);
    module.declareDefinition(methodCallHandler, new Options(false, false));

  }


  @Override
  public Object invoke(Object receiver) {
    configure((Module) receiver);
    return Unit.INSTANCE;
  }
}
