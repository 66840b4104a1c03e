package calrolin;

import app.conviva.ConvivaReporter;
import app.conviva.ConvivaTracker;
import ew.DefinitionParameters;
import hw.Scope;
import player.PlayerHolder;
import pu.Function2;
import qu.Intrinsics;
import qu.Lambda;
import qu.Reflection;

/**
 * Builds the ConvivaTracker. A PlayerHolder must be resolvable from the same scope when this runs.
 */
public final class PlayerServiceFactory extends Lambda<ConvivaReporter> implements Function2<Scope, DefinitionParameters, ConvivaReporter> {

    public static final PlayerServiceFactory instance = new PlayerServiceFactory();

    public PlayerServiceFactory() {
        super(2);
    }

    @Override
    public final ConvivaReporter invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.f($this$single, "$this$single");
        Intrinsics.f(it, "it");

        return new ConvivaTracker(xv.b_2.a($this$single), (PlayerHolder) $this$single.d(Reflection.b(PlayerHolder.class), null, null));
    }


}
