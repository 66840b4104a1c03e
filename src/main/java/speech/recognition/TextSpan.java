package speech.recognition;

/**
 * One stretch of recognized text within a {@link Transcript}.
 */
public interface TextSpan {

    String getText();
}
