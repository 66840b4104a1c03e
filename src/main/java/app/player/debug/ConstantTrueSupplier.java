package app.player.debug;

import pu.a_2;

import qu.l_2;

/**
 * Supplier that always returns Boolean.TRUE, shared through INSTANCE.
 */
public final class ConstantTrueSupplier extends l_2<Boolean> implements a_2<Boolean> {
    public static final ConstantTrueSupplier INSTANCE = new ConstantTrueSupplier();

    public ConstantTrueSupplier() {
        super(0);
    }

    @Override
    public final Boolean e() {
        return Boolean.TRUE;
    }
}
