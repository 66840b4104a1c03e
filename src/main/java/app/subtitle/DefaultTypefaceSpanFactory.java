/*
 * Default TypefaceSpanFactory that wraps a font family name in an Android TypefaceSpan and returns
 * null when no name is given.
 */
package app.subtitle;

import android.text.style.MetricAffectingSpan;
import android.text.style.TypefaceSpan;

public class DefaultTypefaceSpanFactory implements TypefaceSpanFactory {
    @Override // app.subtitle.TypefaceSpanFactory
    public MetricAffectingSpan createSpan(String familyName) {
        if (familyName != null) {
            return new TypefaceSpan(familyName);
        }
        return null;
    }
}
