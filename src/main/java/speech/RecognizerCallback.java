/*
 * Callback for recognizer start, results with alternatives, and prompt, timeout and retry events
 * that each carry an ErrorCallback.
 */
package speech;

import java.util.List;

public interface RecognizerCallback {
    void onStart();

    void onResults(byte[] voiceData, List alternativeInterpretations);

    void onPrompt(String event, ErrorCallback callback);

    void onTimeout(ErrorCallback callback, short timeout);

    void onRetry(ErrorCallback callback, short retry);
}
