/*
 * Turns a Locale into a three-letter language code and a three-letter country code joined by a
 * hyphen, using two fixed if-else chains. The language chain runs first and returns null for an
 * unlisted language, so the country is checked only after a language matched. Any listed language
 * may pair with any listed country, so "de" with "JP" gives "deu-JPN" even though that pairing has
 * no special handling.
 */
package app.locale;

import java.util.Locale;

public class LocaleIso3Mapper {
    public static String toIso3Code(Locale l) {
        if (l == null) return null;

        // Maps a two letter language and country to a code such as "eng-USA",
        // or null when either part is not supported.
        String iso3 = "";
        String slang = l.getLanguage();
        String scountry = l.getCountry();
        // Both parts must be exactly two characters, so a locale with only a language, such as
        // "en" with an empty country, returns null here before either chain runs.
        if (slang == null || slang.length() != 2 || scountry == null || scountry.length() != 2) return null;

        if (slang.equals("de")) iso3 += "deu";
        else if (slang.equals("en")) iso3 += "eng";
        else if (slang.equals("es")) iso3 += "spa";
        else if (slang.equals("fr")) iso3 += "fra";
        else if (slang.equals("it")) iso3 += "ita";
        else if (slang.equals("ja")) iso3 += "jpn";
        else if (slang.equals("ko")) iso3 += "kor";
        else if (slang.equals("zh")) {
            // Chinese is split by country: CT, GD and HK give "yue" and every other country gives
            // "cmn", so "zh-HK" becomes "yue-CHN" and "zh-CN" becomes "cmn-CHN".
            if (scountry.equals("CT") || scountry.equals("GD") || scountry.equals("HK"))
                iso3 += "yue";
            else
                iso3 += "cmn";
        } else if (slang.equals("tr")) iso3 += "tur";
        else if (slang.equals("no")) iso3 += "nor";
        else if (slang.equals("sv")) iso3 += "swe";
        else if (slang.equals("pl")) iso3 += "pol";
        else if (slang.equals("pt")) iso3 += "por";
        else if (slang.equals("fi")) iso3 += "fin";
        else if (slang.equals("da")) iso3 += "dan";
        else if (slang.equals("nl")) iso3 += "nld";
        else if (slang.equals("uk")) iso3 += "ukr";
        else if (slang.equals("el")) iso3 += "ell";
        else if (slang.equals("ru")) iso3 += "rus";
        else return null;
        // The hyphen is added only once a language has matched, and every failed branch returns
        // null, so a partly built string is never returned.
        iso3 += "-";

        // US is the one country whose code depends on the language: "es-US" gives "spa-XLA" while
        // "en-US" gives "eng-USA". CT and GD both map to "CHS", and HK maps to "CHN".
        if (scountry.equals("CA")) iso3 += "CAN";
        else if (scountry.equals("CN")) iso3 += "CHN";
        else if (scountry.equals("DE")) iso3 += "DEU";
        else if (scountry.equals("ES")) iso3 += "ESP";
        else if (scountry.equals("FR")) iso3 += "FRA";
        else if (scountry.equals("GB")) iso3 += "GBR";
        else if (scountry.equals("IT")) iso3 += "ITA";
        else if (scountry.equals("JP")) iso3 += "JPN";
        else if (scountry.equals("KR")) iso3 += "KOR";
        else if (scountry.equals("TW")) iso3 += "TWN";
        else if (scountry.equals("US")) iso3 += slang.equals("es") ? "XLA" : "USA";
        else if (scountry.equals("TR")) iso3 += "TUR";
        else if (scountry.equals("NO")) iso3 += "NOR";
        else if (scountry.equals("SE")) iso3 += "SWE";
        else if (scountry.equals("AU")) iso3 += "AUS";
        else if (scountry.equals("PL")) iso3 += "POL";
        else if (scountry.equals("BR")) iso3 += "BRA";
        else if (scountry.equals("PT")) iso3 += "PRT";
        else if (scountry.equals("FI")) iso3 += "FIN";
        else if (scountry.equals("DK")) iso3 += "DNK";
        else if (scountry.equals("NL")) iso3 += "NLD";
        else if (scountry.equals("UA")) iso3 += "UKR";
        else if (scountry.equals("GR")) iso3 += "GRC";
        else if (scountry.equals("RU")) iso3 += "RUS";
        else if (scountry.equals("CT") || scountry.equals("GD")) iso3 += "CHS";
        else if (scountry.equals("HK")) iso3 += "CHN";
        else return null;

        return iso3;
    }
}
