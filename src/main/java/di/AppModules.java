package di;

import android.app.Application;

import core.types.Unit;
import dw.Module;
import extra.ExtraModule;
import java.util.List;
import app.player2.PlayerModule;
import app.di2.AppModuleKt;
import app.di2.ChromeCastModuleKt;
import calrolin.PlayerModuleHolder;
import pu.Function1;
import qu.Intrinsics;
import qu.Lambda;
import yv.KoinApplication;
import zv.GlobalContext;

public final class AppModules {

    /**
     * Every module loaded at startup, taken from each holder's static field, so these are the same
     * Module instances the holders return.
     */
    public static final List<Module> modules = du.o_2.l(new Module[]{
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
     * app must be non-null. The container is only set up while GlobalContext.b() returns null.
     */
    public final static void startDi(final Application app) {
        Intrinsics.f(app, "<this>");
        if (GlobalContext.b() == null) {
            final class StartKoinDeclaration extends Lambda implements Function1 {
                public StartKoinDeclaration() {
                    super(1);
                }

                @Override
                public Object invoke(Object receiver) {
                    configure((KoinApplication) receiver);
                    return Unit.INSTANCE;
                }

                /**
                 * Passes the application first, then loads every module listed in getModules.
                 */
                public final void configure(KoinApplication $this$startKoin) {
                    Intrinsics.f($this$startKoin, "$this$startKoin");
                    xv.a_2.a($this$startKoin, app);
                    $this$startKoin.g(AppModules.getModules());
                }
            }
            zv.b_2.a(new StartKoinDeclaration());
        }
    }

}
