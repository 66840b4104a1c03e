/*
 * A Koin factory lambda that builds the CastPlayer singleton as a CastPlayerImpl. It combines the
 * VirtuosoHolder binding with the shared coroutine scope.
 */
package app.di2;

import app.offline2.VirtuosoHolder;

import app.player.CastPlayer;
import app.player.CastPlayerImpl;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import kotlinx.coroutines.CoroutineScope;

import org.koin.core.scope.Scope;

public final class PlayerFactory extends Lambda<CastPlayer> implements Function2<Scope, org.koin.core.parameter.DefinitionParameters, CastPlayer> {
    public static final PlayerFactory INSTANCE = new PlayerFactory();

    public PlayerFactory() {
        super(2);
    }

    @Override // Function2
    public final CastPlayer invoke(Scope scope, org.koin.core.parameter.DefinitionParameters parameters) {
        Intrinsics.checkNotNullParameter(scope, "$this$single");
        Intrinsics.checkNotNullParameter(parameters, "it");
        // The scope is looked up as CoroutineScopeHolder and cast to CoroutineScope, so the
        // player's coroutines share the job used by the other handlers. Both bindings must exist
        // when the player is first requested.
        return new CastPlayerImpl((VirtuosoHolder) scope.get(Reflection.getOrCreateKotlinClass(VirtuosoHolder.class), null, null), (CoroutineScope) scope.get(Reflection.getOrCreateKotlinClass(CoroutineScopeHolder.class), null, null));
    }
}
