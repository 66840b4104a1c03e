/*
 * Stores a volume value and accepts new values through Kotlin's one-argument function interface;
 * VolumeController reads it when adjusting.
 */
package app.volume;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class VolumeHolder implements Function1<Double, Unit> {
    public double value;

    @Override
    public Unit invoke(Double volume) {
        // A null Double throws NullPointerException when it is unboxed here.
        setValue(volume.doubleValue());
        return Unit.INSTANCE;
    }

    public final double getValue() {
        return this.value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
