package app.player2;

/**
 * Which of the two players a call, channel or view belongs to: the main player
 * ("horizon_player") or the advertisement player ("horizon_ad_player").
 */
public enum PlayerType {
    MAIN,
    ADVERTISEMENT;

    /** Short id of the player, used to tag what belongs to it (its media session). */
    public String getId() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
