/*
 * Holds the Koin module built once, at class initialisation, from PlayerModuleConfig; the getter
 * returns that same instance.
 */
package app.player2;

import org.koin.core.module.Module;
import org.koin.dsl.ModuleKt;

public final class PlayerModule {
    public static final Module playerModule = ModuleKt.module(false, false, PlayerModuleConfig.INSTANCE);

    public static final Module getPlayerModule() {
        return playerModule;
    }
}
