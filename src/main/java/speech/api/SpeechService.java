/*
 * Speech engine entry point that is also a StatusCallback: it looks up a transcript handle by id,
 * exposes grammar and language-model data, and creates listeners and sessions, where creating a
 * listener may throw a checked engine exception.
 */
package speech.api;

import speech.callback.StatusCallback;

import util.store.DataBundle;
import util.store.DataList;

public interface SpeechService extends StatusCallback {
    SpeechHandle getTranscript(String id);

    DataBundle getGrammar();

    DataList getLanguageModel();

    SpeechListener createListener(ResultCallback callback, String first, String second, String third, String fourth, String fifth, DataBundle options, long time, String sixth, String seventh) throws com.nuance.a.b.a.b.c.a.e_2;

    EngineEventListener createSession(String name, DataBundle options);
}
