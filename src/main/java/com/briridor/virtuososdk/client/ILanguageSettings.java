package com.briridor.virtuososdk.client;

/**
 * Language settings used to decide which tracks to download.
 */
public interface ILanguageSettings {

    /**
     * @return if audio is enabled.
     */
    boolean isAudioEnabled();

    /**
     * Whether an audio track in the given language is enabled.
     * @return {@link Boolean} value.
     */
    boolean isLanguageEnabled(String language);

    /**
     * Whether a subtitle track in the given language is enabled.
     * @return {@link Boolean} value.
     */
    boolean isSubtitleEnabled(String language);

    /**
     * Return the subtitle default flag setting.
     * @return the subtitle default setting.
     */
    boolean isSubtitleDefault();
}
