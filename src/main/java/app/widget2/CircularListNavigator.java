/*
 * Reads list elements around a settable index with wraparound; reading never moves the index.
 */
package app.widget2;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CircularListNavigator<T> implements CircularNavigator<T> {
    public List<? extends T> list;
    public int index;

    public CircularListNavigator(List<? extends T> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        this.list = list;
    }

    public T current() {
        return this.list.get(this.index);
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public T next() {
        // Past the last element, next wraps to index 0.
        return this.list.get((this.index == this.list.size() - 1) ? 0 : (this.index + 1));
    }

    public T previous() {
        // From index 0, previous wraps to the last element, so size 3 gives index 2.
        return this.list.get((this.index == 0 ? this.list.size() : this.index) - 1);
    }
}
