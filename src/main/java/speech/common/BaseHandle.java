package speech.common;

/**
 * The common type of the handles that a speech service gives out. The callers name no member of it.
 */
public interface BaseHandle {
}
