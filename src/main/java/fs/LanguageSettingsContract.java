package fs;

import com.briridor.virtuososdk.client.ILanguageSettings;

import java.util.List;

/**
 * The language rules behind {@link ILanguageSettings}: each configured language carries an
 * audio flag (the "strict" rule) and a subtitle flag (the "allowed" rule). The public
 * language-settings queries answer from these rules.
 */
public interface LanguageSettingsContract extends ILanguageSettings {

    /** Languages whose audio tracks are enabled. */
    List<String> getStrictHosts();

    /** Languages whose subtitle tracks are enabled. */
    List<String> getAllowedHosts();

    /** Whether audio in this language passes the rules (true when there are no audio rules). */
    boolean isStrictHost(String host);

    /** Whether subtitles in this language pass the rules (true when there are no subtitle rules). */
    boolean isAllowedHost(String host);

    boolean hasStrictHosts();

    boolean hasAllowedHosts();

    /** Whether any language has its audio enabled by a rule. */
    default boolean hasAudioLanguages() {
        return hasStrictHosts();
    }

    default List<String> getAudioLanguages() {
        return getStrictHosts();
    }

    /** Whether any language has its captions enabled by a rule. */
    default boolean hasCaptionLanguages() {
        return hasAllowedHosts();
    }

    default List<String> getCaptionLanguages() {
        return getAllowedHosts();
    }

    @Override
    default boolean isAudioEnabled() {
        return hasStrictHosts();
    }

    @Override
    default boolean isLanguageEnabled(String language) {
        return isStrictHost(language);
    }

    @Override
    default boolean isSubtitleEnabled(String language) {
        return isAllowedHost(language);
    }

    @Override
    default boolean isSubtitleDefault() {
        return hasAllowedHosts();
    }
}
