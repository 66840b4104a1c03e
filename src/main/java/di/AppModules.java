/*
 * Collects the app's Koin modules into one list and starts the global Koin container with that
 * list and the Application as Android context. startDi is the entry point, and the modules are
 * only read, never built, when it runs.
 */
package di;

import android.app.Application;

import kotlin.Unit;
import org.koin.core.module.Module;
import extra.ExtraModule;
import java.util.List;
import app.player2.PlayerModule;
import app.di2.AppModuleKt;
import app.di2.ChromeCastModuleKt;
import calrolin.PlayerModuleHolder;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;

public final class AppModules {

    /**
     * The list is built once when the class loads, and each entry is a module object created at
     * its holder's class load, so startDi always passes these same Module instances.
     */
    public static final List<Module> modules = kotlin.collections.CollectionsKt.listOf(new Module[]{
            PlaybackModule.getModule(),
            PlayerModule.getPlayerModule(),
            ChromeCastModuleKt.getChromeCastModule(),
            AppModuleKt.getAppModule(),
            ListModule.getModule(),
            PlayerModuleHolder.getModule(),
            ExtraModule.getModule()
            , ServiceModule.getModule()
    });

    public final static List<Module> getModules() {
        return modules;
    }

    /**
     * app must be non-null. The container is only set up while GlobalContext.getOrNull() returns null.
     */
    public final static void startDi(final Application app) {
        Intrinsics.checkNotNullParameter(app, "<this>");
        // Guards against a second start: a later startDi call while a container exists leaves it
        // as it is, with its first modules and context.
        if (GlobalContext.getOrNull() == null) {
            final class StartKoinDeclaration extends Lambda implements Function1 {
                public StartKoinDeclaration() {
                    super(1);
                }

                @Override
                public Object invoke(Object receiver) {
                    configure((KoinApplication) receiver);
                    return Unit.INSTANCE;
                }

                public final void configure(KoinApplication koinApplication) {
                    Intrinsics.checkNotNullParameter(koinApplication, "$this$startKoin");
                    // Registers app as the Android context before modules load, so factories
                    // calling androidContext or getting Context can resolve it when they first
                    // run.
                    org.koin.android.ext.koin.KoinExtKt.androidContext(koinApplication, app);
                    koinApplication.modules(AppModules.getModules());
                }
            }
            org.koin.core.context.GlobalContextKt.startKoin(new StartKoinDeclaration());
        }
    }

}
