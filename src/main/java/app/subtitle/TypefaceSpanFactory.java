/*
 * Creates a text span that applies a font family given by name.
 */
package app.subtitle;

import android.text.style.MetricAffectingSpan;

public interface TypefaceSpanFactory {
    MetricAffectingSpan createSpan(String familyName);
}
