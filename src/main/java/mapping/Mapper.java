package mapping;

/**
 * Maps a value of type T to a value of type R (a predicate when R is Boolean).
 */
public interface Mapper<R, T> {
    R apply(T value);
}
