/*
 * Koin definition lambda that returns a new PlayerHolderImpl for the PlayerHolder binding,
 * ignoring the scope and the parameters.
 */
package app.player2;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

import player.PlayerHolder;
import player.PlayerHolderImpl;

public final class InMemoryCacheDefinition extends Lambda<PlayerHolder> implements Function2<Scope, DefinitionParameters, PlayerHolder> {
    public static final InMemoryCacheDefinition INSTANCE = new InMemoryCacheDefinition();

    public InMemoryCacheDefinition() {
        super(2);
    }

    @Override
    public final PlayerHolder invoke(Scope single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // PlayerModuleConfig registers this as a single, so every PlayerHolder lookup in a
        // container gets the instance made on the first call.
        return new PlayerHolderImpl();
    }
}
