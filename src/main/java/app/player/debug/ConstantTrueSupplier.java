/*
 * A Kotlin zero-argument function that returns true on every call; its shared INSTANCE is passed
 * to ActivityVisibilityCallbacks by ActivityLifecycleTracker.
 */
package app.player.debug;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ConstantTrueSupplier extends Lambda<Boolean> implements Function0<Boolean> {
    public static final ConstantTrueSupplier INSTANCE = new ConstantTrueSupplier();

    public ConstantTrueSupplier() {
        super(0);
    }

    @Override
    public final Boolean invoke() {
        return Boolean.TRUE;
    }
}
