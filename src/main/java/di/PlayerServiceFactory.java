package di;

import ew.DefinitionParameters;
import hw.Scope;
import plugin.EngineAttachment;
import pu.Function2;
import qu.Intrinsics;
import qu.Lambda;

/**
 * Returns a new PlayerPlugin for the EngineAttachment single. This is unrelated to
 * calrolin.PlayerServiceFactory.
 */
public final class PlayerServiceFactory extends Lambda<EngineAttachment> implements Function2<Scope, DefinitionParameters, EngineAttachment> {

    public static final PlayerServiceFactory instance = new PlayerServiceFactory();

    public PlayerServiceFactory() {
        super(2);
    }

    @Override
    public final EngineAttachment invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.f($this$single, "$this$single");
        Intrinsics.f(it, "it");

        return new plugin.PlayerPlugin();
    }


}
