/*
 * Zero-argument function that returns the CastPlayer bound in the given Koin scope; it is the
 * initializer of OfflinePlugin's playback controller Lazy.
 */
package app.offline2;

import app.player.CastPlayer;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import org.koin.core.scope.Scope;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Reflection;

public final class CastPlayerProvider extends Lambda implements Function0 {
    public final Scope scope;
    public final Qualifier qualifier;
    public final Function0 parameters;

    public CastPlayerProvider(Scope scope, Qualifier qualifier, Function0 parameters) {
        super(0);
        this.scope = scope;
        this.qualifier = qualifier;
        this.parameters = parameters;
    }

    /**
     * Null qualifier and parameters select the default CastPlayer binding; Koin throws when there
     * is none.
     */
    @Override
    public final Object invoke() {
        return this.scope.get(Reflection.getOrCreateKotlinClass(CastPlayer.class), this.qualifier, this.parameters);
    }
}
