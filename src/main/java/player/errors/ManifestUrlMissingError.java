/*
 * Player error with the fixed code 4000 and the description "no manifest url".
 */
package player.errors;

public final class ManifestUrlMissingError extends PlayerError {
    public ManifestUrlMissingError() {
        super(4000, "no manifest url");
    }
}
