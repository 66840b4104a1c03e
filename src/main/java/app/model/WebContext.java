package app.model;

/**
 * The context that a web view error is reported with: the identity of what was being shown
 * (see {@link PairIdentity} and {@link TripleIdentity}).
 */
public interface WebContext {
}
