/*
 * An immutable three-string WebContext that stores empty strings as null, so callers only need to
 * test for null.
 */
package app.model;

public class TripleIdentity implements WebContext {
    public final String first;
    public final String second;
    public final String third;

    public TripleIdentity(String first, String second, String third) {
        // Each argument is normalised on its own. For example, ("a", "", null) stores a, null,
        // null.
        if (first == null || first.isEmpty()) {
            this.first = null;
        } else {
            this.first = first;
        }
        if (second == null || second.isEmpty()) {
            this.second = null;
        } else {
            this.second = second;
        }
        if (third == null || third.isEmpty()) {
            this.third = null;
        } else {
            this.third = third;
        }
    }

    public String getThird() {
        return third;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
