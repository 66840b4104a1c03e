package app.di2;

import org.koin.core.module.Module;

public final class AppModuleKt {
    // Built with the default createdAtStart and override flags (mask 3).
    public static final Module appModule = jw.b_2.b(false, false, AppModuleDefinition.INSTANCE, 3, null);

    /**
     * Returns the same instance on every call; the module is built once, when the class loads.
     */
    public static final Module getAppModule() {
        return appModule;
    }
}
