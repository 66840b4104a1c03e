/*
 * Declares a single reload operation with no arguments or result.
 */
package app.offline2;

public interface Reloadable {
    void reload();
}
