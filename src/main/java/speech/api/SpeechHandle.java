/*
 * Joins BaseHandle and EngineEventListener into one type, which SpeechService.getTranscript
 * returns.
 */
package speech.api;

import speech.common.BaseHandle;

public interface SpeechHandle extends BaseHandle, EngineEventListener {
}
