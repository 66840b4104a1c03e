/*
 * Builds the ConvivaReporter single as a ConvivaTracker from the Android context and the
 * PlayerHolder resolved in the same Koin scope.
 */
package calrolin;

import app.conviva.ConvivaReporter;
import app.conviva.ConvivaTracker;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import player.PlayerHolder;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class PlayerServiceFactory extends Lambda<ConvivaReporter> implements Function2<Scope, DefinitionParameters, ConvivaReporter> {

    public static final PlayerServiceFactory instance = new PlayerServiceFactory();

    public PlayerServiceFactory() {
        super(2);
    }

    @Override
    public final ConvivaReporter invoke(Scope scope, DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");

        // Both lookups run when the single is first requested; androidContext needs the context
        // registered in startDi, and if no PlayerHolder definition is loaded the get fails.
        return new ConvivaTracker(org.koin.android.ext.koin.ModuleExtKt.androidContext(scope), (PlayerHolder) scope.get(Reflection.getOrCreateKotlinClass(PlayerHolder.class), null, null));
    }


}
