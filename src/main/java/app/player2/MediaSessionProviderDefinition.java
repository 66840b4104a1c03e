package app.player2;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

/**
 * A media session holder for one player (a factory: the main and the ad player each get their own).
 */
public final class MediaSessionProviderDefinition extends Lambda<MediaSessionProvider> implements Function2<Scope, DefinitionParameters, MediaSessionProvider> {
    public static final MediaSessionProviderDefinition INSTANCE = new MediaSessionProviderDefinition();

    public MediaSessionProviderDefinition() {
        super(2);
    }

    @Override
    public final MediaSessionProvider invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$this$definition");
        Intrinsics.checkNotNullParameter(it, "it");
        return new MediaSessionProvider();
    }
}
