/*
 * Listener for speech recognition status, progress, retry, completion and end events, carrying
 * short codes, raw result vectors and long ids or timestamps.
 */
package speech;

import java.util.Vector;

public interface RecognitionListener {
    public void onStatus(short status, Vector results, long id);
    public void onDone(short confidence);
    public void onProgress(short eventType, Vector results, long ts);
    public void onRetryEvent(short prompt, short reason, long id);
    public void onEnd(short eventType, short volume, long ts);
}
