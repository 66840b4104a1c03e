/*
 * Supplies the EngineAttachment single, constructing a plugin.PlayerViewConnector without reading
 * anything from the scope or the parameters.
 */
package di;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;
import plugin.EngineAttachment;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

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
    public final EngineAttachment invoke(Scope scope, DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");

        // Runs once per container because the definition is Single; later EngineAttachment gets
        // reuse this connector.
        return new plugin.PlayerViewConnector();
    }


}
