package app.offline2;

import com.briridor.virtuososdk.client.Virtuoso;

/**
 * Forwards the Virtuoso unchanged to the wrapped function and returns its result.
 */
public final class VirtuosoCallback<T> extends qu.l_2<T> implements pu.l_2<Virtuoso, T> {
    public final pu.l_2<? super Virtuoso, ? extends T> $callback;

    public VirtuosoCallback(pu.l_2<? super Virtuoso, ? extends T> callback) {
        super(1);
        this.$callback = callback;
    }

    @Override
    public final T a(Virtuoso virtuoso) {
        qu.k_2.f(virtuoso, "virtuoso");
        return this.$callback.a(virtuoso);
    }
}
