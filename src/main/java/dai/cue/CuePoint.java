/*
 * Holds one cue point as a millisecond start and duration, derives the end as start plus duration,
 * and tests overlap on half-open intervals.
 */
package dai.cue;

import com.briridor.virtuososdk.client.ads.IServerDAICuePoint;

public class CuePoint implements IServerDAICuePoint {

    public long startTime;
    public long duration;
    public boolean extended;

    /**
     * The cast truncates, so 1.2345 s becomes 1234 ms.
     */
    public CuePoint(float startTimeSeconds, float durationSeconds) {
        startTime = (long) (startTimeSeconds * 1000);
        duration = (long) (durationSeconds * 1000);
        extended = false;
    }

    public CuePoint(long startTimeMs, long durationMs) {
        startTime = startTimeMs;
        duration = durationMs;
        extended = false;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return startTime + duration;
    }

    /**
     * Sets the end to startTimeMs + durationMs: start 1000 and duration 2000 extended by (2500,
     * 1500) gives duration 3000 and end 4000.
     */
    public void extendDuration(long startTimeMs, long durationMs) {
        if (startTimeMs < startTime) {
            // not allowed
            throw new IllegalArgumentException("Cannot extend cue with a prior starting time");
        }
        duration = startTimeMs - startTime + durationMs;
    }

    public boolean overlaps(IServerDAICuePoint cuePoint2) {
        return (cuePoint2.getStartTime() >= startTime && cuePoint2.getStartTime() < getEndTime()) || (startTime >= cuePoint2.getStartTime() && startTime < cuePoint2.getEndTime());
    }

    @Override
    public long getDuration() {
        return duration;
    }
}
