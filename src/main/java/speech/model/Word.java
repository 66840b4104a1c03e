/*
 * Immutable word entry with text, phonetics, weight and an optional TrackGroup source; JUnit
 * assertions reject null or empty text and null phonetics by throwing AssertionFailedError.
 */
package speech.model;

import junit.framework.Assert;

import media.track.TrackGroup;

/**
 * Word phrase model
 */
public final class Word {
    public final String text;
    public final TrackGroup source;
    public final String phonetics;
    public final double weight;

    public Word(String text, String phonetics, double weight) {
        this(text, phonetics, null, weight);
    }

    public Word(String text, String phonetics, TrackGroup source, double weight) {
        Assert.assertNotNull(text);
        Assert.assertTrue(text.length() > 0);
        Assert.assertNotNull(phonetics);
        this.text = text;
        this.phonetics = phonetics;
        this.source = source;
        this.weight = weight;
    }

    public Word(String text, TrackGroup source) {
        // Derives phonetics from source.toString() and weight from the first track's confidence,
        // so source must be non-null and hold a track at index 0.
        this(text, source.toString(), source, source.getTrack(0).getConfidence());
    }
}
