/*
 * Builds the MethodCallHandler single as a WidgetMethodCallHandler from the container's Context
 * and the WidgetPreferences single, tying together the two definitions of ServiceModuleDefinition.
 */
package di;

import android.content.Context;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import app.widget2.WidgetMethodCallHandler;
import app.widget2.WidgetPreferences;

public final class ServiceManagerFactory extends Lambda<MethodCallHandler> implements Function2<Scope, DefinitionParameters, MethodCallHandler> {

  public static final ServiceManagerFactory instance = new ServiceManagerFactory();

  public ServiceManagerFactory() {
    super(2);
  }

  @Override
  public final MethodCallHandler invoke(Scope scope, DefinitionParameters parameters) {
    Intrinsics.checkNotNullParameter(scope, "$this$single");
    Intrinsics.checkNotNullParameter(parameters, "it");

    // Getting WidgetPreferences here runs ContextServiceFactory on first use, so the handler and
    // any other WidgetPreferences user share one preferences object; if no Context is registered,
    // both lookups fail.
    return new WidgetMethodCallHandler(
        (Context) scope.get(Reflection.getOrCreateKotlinClass(Context.class), null, null),
        (WidgetPreferences) scope.get(Reflection.getOrCreateKotlinClass(WidgetPreferences.class), null, null));
  }


}
