package collection;

import java.util.AbstractList;

/**
 * A list that is always empty; adding to it throws UnsupportedOperationException.
 */
public final class EmptyList<T> extends AbstractList<T> {

    @Override
    public T get(int index) {
        throw new IndexOutOfBoundsException("Index: " + index + ", Size: 0");
    }

    @Override
    public int size() {
        return 0;
    }
}
