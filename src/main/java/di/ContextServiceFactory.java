/*
 * Creates the WidgetPreferences single from the Context found in the calling Koin scope;
 * ServiceModuleDefinition registers it, and ServiceManagerFactory reads it back.
 */
package di;

import android.content.Context;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import app.widget2.WidgetPreferences;

public final class ContextServiceFactory extends Lambda<WidgetPreferences> implements Function2<Scope, DefinitionParameters, WidgetPreferences> {

  public static final ContextServiceFactory instance = new ContextServiceFactory();

  public ContextServiceFactory() {
    super(2);
  }

  @Override
  public final WidgetPreferences invoke(Scope scope, DefinitionParameters parameters) {
    Intrinsics.checkNotNullParameter(scope, "$this$single");
    Intrinsics.checkNotNullParameter(parameters, "it");

    // Resolving Context by type depends on startDi having registered the Application through
    // androidContext; with no Context definition the get fails on first request.
    return new WidgetPreferences((Context) scope.get(Reflection.getOrCreateKotlinClass(Context.class), null, null));
  }


}
