/*
 * Chooses subtitle decoders for media3 formats. TTML content gets a decoder built from a typeface
 * span factory and a style, both picked from the player configuration. All other formats, and the
 * supportsFormat check, go to DecoderFactory.DEFAULT. Both suppliers are read on each
 * createDecoder call, so configuration changes apply to decoders created afterwards.
 */
package app.subtitle;

import androidx.media3.common.Format;

import decoder.SubtitleDecoder;

import factory.DecoderFactory;

import app.playerconfig.PlayerConfiguration;

import provider.Supplier;

import runtime.Intrinsics;

import ttml.CustomTtmlStyle;
import ttml.DefaultTtmlStyle;
import ttml.LivePositionTtmlDecoder;
import ttml.StandardTtmlDecoder;
import ttml.TtmlStyle;

public final class SubtitleDecoderFactory implements DecoderFactory {

    public final Supplier<TypefaceSpanFactory> typefaceFactory;

    public final Supplier<PlayerConfiguration> playerConfig;

    public SubtitleDecoderFactory(Supplier<? extends TypefaceSpanFactory> fontTypefaceProviderFactory, Supplier<PlayerConfiguration> playerConfiguration) {
        Intrinsics.f(fontTypefaceProviderFactory, "fontTypefaceProviderFactory");
        Intrinsics.f(playerConfiguration, "playerConfiguration");
        // The cast only changes the declared type: get still returns a TypefaceSpanFactory or a
        // subtype of it.
        typefaceFactory = (Supplier<TypefaceSpanFactory>) fontTypefaceProviderFactory;
        this.playerConfig = playerConfiguration;
    }

    @Override
    public SubtitleDecoder createDecoder(Format format) {
        SubtitleDecoder decoder;
        Intrinsics.f(format, "format");
        String mimeType = format.A;
        // The exact equals decides the match; a null MIME type falls through to the default
        // factory.
        if (mimeType != null && mimeType.hashCode() == 1693976202 && mimeType.equals("application/ttml+xml")) {
            // The subtitle-style override flag selects CustomTtmlStyle; otherwise DefaultTtmlStyle
            // is used.
            TtmlStyle style = isTtmlStylingEnabled() ? new CustomTtmlStyle() : new DefaultTtmlStyle();
            TypefaceSpanFactory spanFactory = this.typefaceFactory.get();
            // The live-position override flag selects LivePositionTtmlDecoder, otherwise
            // StandardTtmlDecoder; both get the same span factory and style.
            decoder = isCustomFontEnabled() ? new LivePositionTtmlDecoder(spanFactory, style) : new StandardTtmlDecoder(spanFactory, style);
        } else {
            decoder = DecoderFactory.DEFAULT.createDecoder(format);
            Intrinsics.e(decoder, "createDecoder(...)");
        }
        return decoder;
    }

    public final boolean isCustomFontEnabled() {
        return this.playerConfig.get().isOverrideSubtitlePositionForLive();
    }

    public final boolean isTtmlStylingEnabled() {
        return this.playerConfig.get().isOverrideSubtitleStyle();
    }

    @Override
    public boolean supportsFormat(Format format) {
        Intrinsics.f(format, "format");
        // Defers entirely to the default factory, so TTML counts as supported only if DEFAULT
        // supports it, even though createDecoder builds TTML decoders itself.
        return DecoderFactory.DEFAULT.supportsFormat(format);
    }
}
