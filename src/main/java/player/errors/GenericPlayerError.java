/*
 * Player error with a caller-chosen code; a null description is stored as an empty string.
 */
package player.errors;

public final class GenericPlayerError extends PlayerError {
    public GenericPlayerError(int code, String description) {
        super(code, description != null ? description : "");
    }
}
