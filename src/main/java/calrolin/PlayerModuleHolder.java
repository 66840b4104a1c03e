/*
 * Holds the module built once at class load from PlayerModuleDefinition, for AppModules to
 * include.
 */
package calrolin;

import org.koin.core.module.Module;

public final class PlayerModuleHolder {

    public static final Module module = org.koin.dsl.ModuleKt.module(false, false, PlayerModuleDefinition.INSTANCE);

    public final static Module getModule() {
        return module;
    }
}
