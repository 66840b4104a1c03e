package speech.recognition;

/**
 * A recognition result that can be read as text.
 */
public interface Transcript {

    String getText();
}
