/*
 * A fixed table from compound language tags to short codes, read by LanguageCodeNormalizer through
 * getAliases; for example "zh-cmn" becomes "cmn", and tags not listed have no entry.
 */
package app.player.debug;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import java.util.Map;

/**
 * Compound language codes and the short codes they are mapped to.
 */
public final class LanguageCodeAliases {
    public static final Map<String, String> LANGUAGE_ALIASES = MapsKt.mapOf(TuplesKt.to("ms-ind", "ind"), TuplesKt.to("no-nob", "nb"), TuplesKt.to("no-nno", "nn"), TuplesKt.to("ak-twi", "tw"), TuplesKt.to("hbs-bos", "bs"), TuplesKt.to("hbs-hrv", "hr"), TuplesKt.to("hbs-srp", "sr"), TuplesKt.to("zh-cmn", "cmn"), TuplesKt.to("zh-hak", "hak"), TuplesKt.to("zh-nan", "nan"), TuplesKt.to("zh-hsn", "hsn"));

    public static final Map getAliases() {
        return LANGUAGE_ALIASES;
    }
}
