/*
 * Enum of three scope kinds, Single, Factory and Scoped, with no behavior.
 */
package app.di;

public enum ScopeType {
    Single,
    Factory,
    Scoped;
}
