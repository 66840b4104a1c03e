/*
 * Callbacks for a session: onConfirm returns true to confirm, and results, partial results,
 * timeouts and language changes each arrive with status values and a timestamp.
 */
package speech.callback;

import java.util.Vector;

import confirmation.ConfirmationInfo;

public interface SessionListener {

    /**
     * @return true if we confirm
     */
    boolean onConfirm(int first, int second, ConfirmationInfo info);

    void onResults(short status, Vector results, long timestamp);

    void onPartialResults(short status, Vector results, long timestamp);

    void onTimeout(short first, short second, long timestamp);

    void onLanguageChanged(short first, short second, long timestamp);

    void onStatus(short status);

    void onAbort(int first, int second);
}
