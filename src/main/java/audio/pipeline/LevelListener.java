package audio.pipeline;

/**
 * Level listener
 */
public interface LevelListener {
    /**
     * Invoked when a level is detected
     * 
     * @param level
     *            level in decibels
     * @param clipping
     *            true if clipping is detected
     */
    void onLevel(float level, boolean clipping);
}
