/*
 * Read-only view of one recognized word with its phonetic form and offset.
 */
package speech.api;

public interface Token {
    String getWord();

    String getPhonetic();

    int getOffset();
}
