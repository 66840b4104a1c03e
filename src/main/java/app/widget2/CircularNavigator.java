/*
 * Cyclic access to a current item and its wrapping neighbours.
 */
package app.widget2;

public interface CircularNavigator<T> {
    T current();
    T next();
    T previous();
}
