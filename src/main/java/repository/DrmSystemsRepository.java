package repository;

import java.util.List;

/**
 * What the device offers for DRM, as the drmSystems channel reports it.
 */
public interface DrmSystemsRepository {
    /** Names of the supported DRM schemes ("widevine", "playready", "clearkey"). */
    List<String> getDrmSystems();

    /** The scheme the player uses: the first supported of widevine, playready; else "none". */
    String getDrmType();

    /** Widevine security level read when the repository was made ("L1".."L3"), or "unknown". */
    String getInitialSecurityLevel();

    /** The security level in force now: L3 while the device level is toggled down. */
    String getCurrentSecurityLevel();

    /** Switches between the device's own level and forced L3 (software DRM). */
    void toggleDrmDeviceLevel();
}
