/*
 * An immutable pair of strings, kept exactly as given (null included), typed as a WebContext.
 */
package app.model;

public class PairIdentity implements WebContext {
    public final String first;
    public final String second;

    public PairIdentity(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
