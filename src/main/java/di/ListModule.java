package di;

import dw.Module;

public final class ListModule {

    /**
     * Built once when the class loads; every getModule call returns this same instance.
     */
    public static final Module module = jw.b_2.b(false, false, ListModuleDefinition.INSTANCE, 3, null);

    public final static Module getModule() {
        return module;
    }
}
