/*
 * Network player error with the fixed code 2000; a null message becomes an empty description but
 * stays null in the message field.
 */
package player.errors;

public final class NetworkError extends PlayerError {

    public final String message;

    public NetworkError(String message) {
        super(2000, message != null ? message : "");
        this.message = message;
    }
}
