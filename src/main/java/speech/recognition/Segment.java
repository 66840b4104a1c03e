package speech.recognition;

import java.util.ArrayList;

/**
 * A segment of recognized text holding its words
 */
public class Segment extends ArrayList<Object> implements TextSpan {

    /**
     * Associated text
     */
    public String text;

    /**
     * Recognition engine confidence in transcription accuracy
     */
    public double confidence;

    /**
     * Segment text is set on its own, not built from the words it holds.
     */
    @Override
    public String getText() {
        return text;
    }
}
