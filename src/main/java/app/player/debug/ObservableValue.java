/*
 * A single-slot value holder that pushes each new value to one optional listener; setting a
 * listener replaces the previous one, and clearListener stops notifications.
 */
package app.player.debug;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function1;

/**
 * Holds a value and notifies a single listener whenever a new value is set.
 */
public final class ObservableValue<T> {
    @Nullable
    public Function1<? super T, Unit> listener;
    public T value;

    public ObservableValue(T value) {
        this.value = value;
    }

    public final T getValue() {
        return this.value;
    }

    public final void setValue(T value) {
        this.value = value;
        // The listener runs synchronously after the assignment, so getValue inside it already sees
        // the new value; setting an equal value still notifies.
        Function1<? super T, Unit> currentListener = this.listener;
        if (currentListener != null) {
            currentListener.invoke(value);
        }
    }

    public final void clearListener() {
        this.listener = null;
    }

    public final void setListener(@NotNull Function1<? super T, Unit> listener) {
        this.listener = listener;
    }
}
