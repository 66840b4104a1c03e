package speech.recognition;

import java.util.ArrayList;
import java.util.List;

/**
 * Recognition results made of transcript segments
 */
public class RecognitionResult implements Transcript {

    /**
     * A List of transcript segments
     */
    public List<TextSpan> segments;

    public RecognitionResult() {
        segments = new ArrayList<TextSpan>();
    }

    /**
     * Only the first segment's text. An empty segment list throws IndexOutOfBoundsException.
     */
    @Override
    public String getText() {
        return segments.get(0).getText();
    }
}
