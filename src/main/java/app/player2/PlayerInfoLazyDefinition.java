/*
 * A Koin definition function of arity two: Koin calls invoke with the resolving scope and the
 * definition parameters, and it builds a PlayerInfoLazy from the Android context that the scope
 * provides.
 */
package app.player2;

import app.output.PlayerInfoLazy;

import org.koin.android.ext.koin.ModuleExtKt;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.scope.Scope;

/**
 * The output tracker of the main player (a single, built with the Koin Android context).
 */
public final class PlayerInfoLazyDefinition extends Lambda<PlayerInfoLazy> implements Function2<Scope, DefinitionParameters, PlayerInfoLazy> {
    public static final PlayerInfoLazyDefinition INSTANCE = new PlayerInfoLazyDefinition();

    public PlayerInfoLazyDefinition() {
        // The 2 passed to Kotlin's Lambda is the arity, matching the two parameters of Function2.
        super(2);
    }

    @Override
    public final PlayerInfoLazy invoke(Scope scope, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter(scope, "$this$definition");
        Intrinsics.checkNotNullParameter(it, "it");
        // The definition parameters are checked for null but are not otherwise used.
        return new PlayerInfoLazy(ModuleExtKt.androidContext(scope));
    }
}
