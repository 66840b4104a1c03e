/*
 * Single-method generic interface that tests one value and returns true or false.
 */
package app.check;

public interface Predicate<T> {
    boolean test(T t);
}
