/*
 * Holds the module built at class load from ListModuleDefinition, listed in AppModules.
 */
package di;

import org.koin.core.module.Module;

public final class ListModule {

    public static final Module module = org.koin.dsl.ModuleKt.module(false, false, ListModuleDefinition.INSTANCE);

    public final static Module getModule() {
        return module;
    }
}
