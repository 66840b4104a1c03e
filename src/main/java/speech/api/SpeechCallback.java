/*
 * Extends SessionListener with an error message callback and a short status callback.
 */
package speech.api;

import speech.callback.SessionListener;

public interface SpeechCallback extends SessionListener {
    void onError(String s);

    void onStatus2(short i);
}
