package app.volume;

import core.types.q_2;

import pu.l_2;

public final class VolumeHolder implements l_2 {
    public double value;

    @Override
    public Object a(Object obj) {
        // A null or non-Number argument throws here.
        setValue(((Number) obj).doubleValue());
        return q_2.a;
    }

    public final double getValue() {
        return this.value;
    }

    public void setValue(double d) {
        this.value = d;
    }
}
