package recognition;

import java.util.List;
import java.util.Map;

/**
 * The grammar that a recognition runs against: its alternative phrases and its keywords.
 */
public class RecognitionResult {

    public final List<Phrase> alternatives;

    public final Map<String, String> keywords;

    public RecognitionResult(List<Phrase> alternatives, Map<String, String> keywords) {
        this.alternatives = alternatives;
        this.keywords = keywords;
    }
}
