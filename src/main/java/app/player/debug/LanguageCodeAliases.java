package app.player.debug;

import core.types.o_2;

import du.g0_2;

import java.util.Map;

/**
 * Compound language codes and the short codes they are mapped to.
 */
public final class LanguageCodeAliases {
    /**
     * Keys are compound codes and values are their short forms. LanguageCodeNormalizer consults
     * only this map, so for example "hbs-srp" becomes "sr".
     */
    public static final Map<String, String> LANGUAGE_ALIASES = g0_2.l(o_2.a("ms-ind", "ind"), o_2.a("no-nob", "nb"), o_2.a("no-nno", "nn"), o_2.a("ak-twi", "tw"), o_2.a("hbs-bos", "bs"), o_2.a("hbs-hrv", "hr"), o_2.a("hbs-srp", "sr"), o_2.a("zh-cmn", "cmn"), o_2.a("zh-hak", "hak"), o_2.a("zh-nan", "nan"), o_2.a("zh-hsn", "hsn"));

    public static final Map getAliases() {
        return LANGUAGE_ALIASES;
    }
}
