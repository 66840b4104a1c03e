package di;

/**
 * Marks the SDK's static factory classes (each offers a static create method that builds a new
 * instance from its arguments). It declares no members: callers only implement it.
 */
public interface Factory {
}
