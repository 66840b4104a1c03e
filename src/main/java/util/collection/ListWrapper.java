package util.collection;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only view of another list, typed by a supertype of its elements; writes throw
 * UnsupportedOperationException.
 */
public class ListWrapper<T> extends AbstractList<T> {

    private final List<? extends T> list;

    public ListWrapper(List<? extends T> list) {
        this.list = list;
    }

    @Override
    public T get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
