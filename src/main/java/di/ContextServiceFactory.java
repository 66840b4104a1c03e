package di;

import android.content.Context;
import ew.DefinitionParameters;
import hw.Scope;
import pu.Function2;
import qu.Intrinsics;
import qu.Lambda;
import qu.Reflection;
import app.widget2.WidgetPreferences;

/**
 * Builds the shared WidgetPreferences from the Context resolved in the scope.
 */
public final class ContextServiceFactory extends Lambda<WidgetPreferences> implements Function2<Scope, DefinitionParameters, WidgetPreferences> {

  public static final ContextServiceFactory instance = new ContextServiceFactory();

  public ContextServiceFactory() {
    super(2);
  }

  @Override
  public final WidgetPreferences invoke(Scope $this$single, DefinitionParameters it) {
    Intrinsics.f($this$single, "$this$single");
    Intrinsics.f(it, "it");

    return new WidgetPreferences((Context) $this$single.d(Reflection.b(Context.class), null, null));
  }


}
