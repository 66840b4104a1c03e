/*
 * Wraps a function of Virtuoso so it can be passed where a Function1 is expected. It checks that
 * the Virtuoso argument is non-null, then returns the wrapped function's result unchanged.
 */
package app.offline2;

import com.briridor.virtuososdk.client.Virtuoso;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class VirtuosoCallback<T> extends Lambda<T> implements Function1<Virtuoso, T> {
    public final Function1<? super Virtuoso, ? extends T> $callback;

    public VirtuosoCallback(Function1<? super Virtuoso, ? extends T> callback) {
        super(1);
        this.$callback = callback;
    }

    @Override
    public final T invoke(Virtuoso virtuoso) {
        Intrinsics.checkNotNullParameter(virtuoso, "virtuoso");
        return this.$callback.invoke(virtuoso);
    }
}
