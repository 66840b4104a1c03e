/*
 * Playback player error with the fixed code 3000; a null message becomes an empty description but
 * stays null in the message field.
 */
package player.errors;

public final class PlaybackError extends PlayerError {

    public final String message;

    public PlaybackError(String message) {
        super(3000, message != null ? message : "");
        this.message = message;
    }
}
