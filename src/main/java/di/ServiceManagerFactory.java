package di;

import android.content.Context;
import calls.CallHandler;
import ew.DefinitionParameters;
import hw.Scope;
import pu.Function2;
import qu.Intrinsics;
import qu.Lambda;
import qu.Reflection;
import app.widget2.WidgetMethodCallHandler;
import app.widget2.WidgetPreferences;

/**
 * Builds the CallHandler from the scope's Context and the WidgetPreferences single, so the handler
 * shares preferences with every other lookup.
 */
public final class ServiceManagerFactory extends Lambda<CallHandler> implements Function2<Scope, DefinitionParameters, CallHandler> {

  public static final ServiceManagerFactory instance = new ServiceManagerFactory();

  public ServiceManagerFactory() {
    super(2);
  }

  @Override
  public final CallHandler invoke(Scope $this$single, DefinitionParameters it) {
    Intrinsics.f($this$single, "$this$single");
    Intrinsics.f(it, "it");

    return new WidgetMethodCallHandler(
        (Context) $this$single.d(Reflection.b(Context.class), null, null),
        (WidgetPreferences) $this$single.d(Reflection.b(WidgetPreferences.class), null, null));
  }


}
