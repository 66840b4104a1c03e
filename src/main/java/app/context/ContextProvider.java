package app.context;

/**
 * A holder of an Android Context (see {@link ContextHolder}); the context is read from the
 * implementing holder itself.
 */
public interface ContextProvider {
}
