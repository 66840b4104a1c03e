/*
 * Stateless final class exposing one shared instance through INSTANCE.
 */
package app.di;

public final class SharedHolder {
    public static final SharedHolder INSTANCE = new SharedHolder();
}
