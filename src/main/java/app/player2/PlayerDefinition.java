/*
 * Koin factory lambda that builds a new VolumeController for each Player lookup. It wires in the
 * Android context, a fresh MainScope, the shared DataSourceFactory single and a
 * StreamValueForwarder that the caller passes as the first parameter.
 */
package app.player2;

import app.datasource.DataSourceFactory;

import app.volume2.Player;
import app.volume2.VolumeController;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.koin.ModuleExtKt;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

import player.events.StreamValueForwarder;

public final class PlayerDefinition extends Lambda<Player> implements Function2<Scope, DefinitionParameters, Player> {
    public static final PlayerDefinition INSTANCE = new PlayerDefinition();

    public PlayerDefinition() {
        super(2);
    }

    @Override
    public final Player invoke(Scope factory, DefinitionParameters params) {
        Intrinsics.checkNotNullParameter(factory, "$this$factory");
        Intrinsics.checkNotNullParameter(params, "<name for destructuring parameter 0>");
        // The caller must pass parameters whose first value is a StreamValueForwarder; anything
        // else fails this cast with a ClassCastException.
        StreamValueForwarder component1 = (StreamValueForwarder) params.component1();
        return new VolumeController(ModuleExtKt.androidContext(factory), kotlinx.coroutines.CoroutineScopeKt.MainScope(), (DataSourceFactory) factory.get(Reflection.getOrCreateKotlinClass(DataSourceFactory.class), null, null), component1);
    }
}
