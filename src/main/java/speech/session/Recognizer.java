/*
 * Exposes a session id and a raw header map, and starts a builder for a grammar.
 */
package speech.session;

import java.util.Map;

public interface Recognizer {

    String getSessionId();

    Map getHeaders();

    RecognizerBuilder createBuilder(String grammar);
}
