package app.di2;

import org.koin.core.module.Module;

public final class ChromeCastModuleKt {
    // Built with the default createdAtStart and override flags (mask 3).
    public static final Module chromeCastModule = org.koin.dsl.ModuleKt.module(false, false, ChromeCastModuleDefinition.INSTANCE);

    /**
     * Returns the same instance on every call; the module is built once, when the class loads.
     */
    public static final Module getChromeCastModule() {
        return chromeCastModule;
    }
}
