/*
 * Adapts a Kotlin one-argument function to the cast plugin's progress reporting. invoke converts a
 * Number argument to a double, passes it to CastPlugin.reportProgress and returns Unit. An
 * argument that is not a Number fails the cast with a ClassCastException.
 */
package player.progress;

import app.cast3.CastPlugin;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressCallback implements Function1 {
    public final CastPlugin sender;

    public ProgressCallback(CastPlugin sender) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        this.sender = sender;
    }

    public void reportProgress(double progress) {
        sender.reportProgress(progress);
    }

    @Override
    public Object invoke(Object progress) {
        // An Integer 50, for example, is reported as 50.0.
        reportProgress(((Number) progress).doubleValue());
        return Unit.INSTANCE;
    }

}
