package app.player.debug;

import org.jetbrains.annotations.NotNull;

/**
 * Maps known compound language codes to their short forms; other codes are returned unchanged.
 */
public final class LanguageCodeNormalizer {
    @NotNull
    public final String normalizeLanguage(@NotNull String language) {
        // Lookup is an exact, case-sensitive match. "no-nob" becomes "nb", while "NO-NOB" is
        // returned as is.
        String alias = (String) LanguageCodeAliases.getAliases().get(language);
        return alias == null ? language : alias;
    }
}
