package speech.api;

/**
 * Receives the events of a speech engine session: what a {@link SpeechListener} is given and what
 * {@link SpeechService#createSession} hands back. The callers name no member of it.
 */
public interface EngineEventListener {
}
