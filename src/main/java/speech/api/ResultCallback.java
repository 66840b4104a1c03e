/*
 * Receives recognition output: tokens, utterances, grammar sources and short status codes.
 */
package speech.api;

public interface ResultCallback {
    void onToken(Token token);

    void onUtterance(Utterance utterance);

    void onGrammar(GrammarSource source);

    void onStatus(short status);
}
