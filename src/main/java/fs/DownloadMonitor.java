package fs;

import com.briridor.virtuososdk.client.ISettings;

/**
 * The SDK's internal view of the download settings: the public {@link ISettings} plus the values
 * that only the SDK reads (battery threshold, DRM security level, download throttling, the
 * language and mime-type rules, ...). {@link #apply()} saves pending changes.
 */
public interface DownloadMonitor extends ISettings {

    LanguageSettingsContract getLanguageSettingsImpl();

    ManifestParsingContext getManifestParsingContext();

    int getBatteryThreshold();

    int getDrmSecLevel();

    int getThrottleDownload();

    boolean hasMarkedDestinationPath();

    boolean isQaDrmRefresh();

    ISettings apply();

    /** Reads the settings from storage again. */
    void load();

    /** The codecs to download, the allowed types of the settings (null when unrestricted). */
    default String[] getCodecs() {
        return getAllowedTypes();
    }

    /** The download destination folder (kept in the settings under the user agent's name). */
    default String getDestinationPath() {
        return getUserAgent();
    }

    /** Whether the destination is an absolute (external) path: it carries the "!" marker. */
    default boolean isExternal() {
        return hasMarkedDestinationPath();
    }
}
