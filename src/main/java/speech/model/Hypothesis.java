/*
 * Immutable recognition event of one EventType holding text plus a TrackGroup token or a
 * SegmentInfo dictation; the two short constructors set one of these and leave the other null,
 * while the full constructor checks nothing.
 */
package speech.model;

import media.track.SegmentInfo;
import media.track.TrackGroup;

public final class Hypothesis {
    public final EventType type;
    public final String text;
    public final SegmentInfo dictation;
    public final TrackGroup token;
    public final double confidence;

    public Hypothesis(EventType type, String text, TrackGroup token) {
        // Confidence comes from the first track of the group, so token must be non-null and hold a
        // track at index 0.
        this(type, text, null, token, token.getTrack(0).getConfidence());
    }

    public Hypothesis(EventType type, String text, SegmentInfo dictation) {
        // Stores the segment's start time in confidence; a null dictation throws
        // NullPointerException here.
        this(type, text, dictation, null, dictation.getStartTime());
    }

    public Hypothesis(EventType type, String text, SegmentInfo dictation, TrackGroup token, double confidence) {
        this.type = type;
        this.text = text;
        this.dictation = dictation;
        this.token = token;
        this.confidence = confidence;
    }

    public static enum EventType {
        TOKEN,
        DICTATION_RESULT;

        private EventType() {
        }
    }
}
