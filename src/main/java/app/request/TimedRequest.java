/*
 * Immutable holder pairing an NluResponse with one request's start and end times, attempt count
 * and limit, timeout and a finished flag. The constructor copies each argument into a public final
 * field and checks no range or consistency between them.
 */
package app.request;

import app.speech.NluResponse;

@SuppressWarnings("unused")
public class TimedRequest {

    public final long startMillis;
    public final long endMillis;
    public final int attempts;
    public final int maxAttempts;
    public final long timeoutMillis;
    public final NluResponse result;
    public final boolean finished;

    public TimedRequest(final long startMillis,
                        final long endMillis,
                        final int attempts,
                        final int maxAttempts,
                        final long timeoutMillis,
                        final NluResponse result,
                        final boolean finished) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.attempts = attempts;
        this.maxAttempts = maxAttempts;
        this.timeoutMillis = timeoutMillis;
        this.result = result;
        this.finished = finished;
    }

}
