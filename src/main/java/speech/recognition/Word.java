package speech.recognition;

/**
 * Plain holder filled by the session's parsers. Text results store confidence multiplied by 100.
 */
public class Word {

    /**
     * Text representation
     */
    public String text;

    /**
     * Recognition engine confidence in transcription accuracy
     */
    public double confidence;

    /**
     * No space before
     */
    public boolean noSpaceBefore;

    /**
     * No space after
     */
    public boolean noSpaceAfter;

    /**
     * Start time of the word
     */
    public long startTime;

    /**
     * End time of the word
     */
    public long endTime;

}
