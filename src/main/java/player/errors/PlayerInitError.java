package player.errors;

/**
 * The player could not be built for the configuration (reported on "/error" as code 3001).
 */
public final class PlayerInitError extends PlayerError {

    public final String message;

    public PlayerInitError(String message) {
        super(3001, message != null ? message : "");
        this.message = message;
    }
}
