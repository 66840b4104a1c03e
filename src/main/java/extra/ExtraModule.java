/*
 * Builds a Koin module, once when the class loads, that binds two types. A single PipManager is
 * made from the Android context of the container. VolumeController is a factory that resolves
 * Player with the caller's parameters and casts the result. ExtraModuleDefinition fills the
 * module; the two definition lambdas build instances when Koin looks them up.
 */
package extra;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.definition.Options;
import org.koin.core.module.Module;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import org.koin.dsl.ModuleKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import app.volume2.Player;
import app.volume2.VolumeController;
import pip.PipManager;

/**
 * The 7th module of AppModules: keys that are looked up on the start path but bound in no other
 * module.
 */
public final class ExtraModule {

    /**
     * Created during class initialisation, with both module flags off; Koin runs
     * ExtraModuleDefinition.invoke on the new module to declare its definitions.
     */
    public static final Module module = ModuleKt.module(false, false, ExtraModuleDefinition.INSTANCE);

    private ExtraModule() {
    }

    public static Module getModule() {
        return module;
    }

    public static final class ExtraModuleDefinition extends Lambda<Unit> implements Function1<Module, Unit> {
        public static final ExtraModuleDefinition INSTANCE = new ExtraModuleDefinition();

        public ExtraModuleDefinition() {
            // Arity 1 matches Function1: the lambda takes only the module being filled.
            super(1);
        }

        @Override
        public Unit invoke(Module module) {
            // Fails with a NullPointerException before any definition is declared if Koin passes
            // no module.
            Intrinsics.checkNotNullParameter(module, "$this$module");
            // MainActivity.getPipManager(), on HDMI-capable devices.
            BeanDefinition<PipManager> pipManager = new BeanDefinition<>(null, null, Reflection.getOrCreateKotlinClass(PipManager.class));
            pipManager.setDefinition(PipManagerDefinition.INSTANCE);
            // Single: the container keeps one PipManager, made on the first lookup and reused
            // after.
            pipManager.setKind(Kind.Single);
            module.declareDefinition(pipManager, new Options(false, false));

            // HorizonPlaybackController injects the concrete VolumeController with the same
            // parameters that the Player factory (PlayerModule) takes.
            BeanDefinition<VolumeController> volumeController = new BeanDefinition<>(null, null, Reflection.getOrCreateKotlinClass(VolumeController.class));
            volumeController.setDefinition(VolumeControllerDefinition.INSTANCE);
            // Factory: every lookup runs the lambda again, so each caller's parameters reach the
            // Player lookup.
            volumeController.setKind(Kind.Factory);
            module.declareDefinition(volumeController, new Options(false, false));
            return Unit.INSTANCE;
        }
    }

    public static final class PipManagerDefinition extends Lambda<PipManager> implements Function2<Scope, DefinitionParameters, PipManager> {
        public static final PipManagerDefinition INSTANCE = new PipManagerDefinition();

        public PipManagerDefinition() {
            super(2);
        }

        @Override
        public PipManager invoke(Scope scope, DefinitionParameters parameters) {
            Intrinsics.checkNotNullParameter(scope, "$this$single");
            Intrinsics.checkNotNullParameter(parameters, "it");
            // Works only if the Koin container was started with an Android context.
            return new PipManager(ModuleExtKt.androidContext(scope));
        }
    }

    public static final class VolumeControllerDefinition extends Lambda<VolumeController> implements Function2<Scope, DefinitionParameters, VolumeController> {
        public static final VolumeControllerDefinition INSTANCE = new VolumeControllerDefinition();

        public VolumeControllerDefinition() {
            super(2);
        }

        @Override
        public VolumeController invoke(Scope scope, final DefinitionParameters it) {
            Intrinsics.checkNotNullParameter(scope, "$this$factory");
            Intrinsics.checkNotNullParameter(it, "it");
            // Wraps the received parameters in a supplier so that scope.get hands them on
            // unchanged to the Player definition.
            Function0<DefinitionParameters> parameters = () -> it;
            // Resolves the Player binding, not VolumeController itself, so the cast succeeds only
            // when that binding produces a VolumeController.
            return (VolumeController) scope.get(Reflection.getOrCreateKotlinClass(Player.class), null, parameters);
        }
    }
}
