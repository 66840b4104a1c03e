/*
 * Read-only view of a recognized utterance's text and integer score.
 */
package speech.api;

public interface Utterance {
    String getText();

    int getScore();
}
