package di;

import dw.Module;

public final class ServiceModule {

  /**
   * Built once when the class loads; every getModule call returns this same instance.
   */
  public static final Module module = jw.b_2.b(false, false, ServiceModuleDefinition.INSTANCE, 3, null);

  public final static Module getModule() {
    return module;
  }
}
