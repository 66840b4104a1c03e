/*
 * Reports which DRM schemes MediaDrm supports on the device, along with the Widevine security
 * level, and can make the current level read as L3. Every support check goes through isSupported,
 * which turns a runtime failure into false. The level is read once per instance, at construction.
 * The L3 switch is a static flag shared by all instances.
 */
package device;

import android.media.MediaDrm;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import repository.DrmSystemsRepository;

/**
 * Reads DRM support from MediaDrm. The device level can be toggled down to L3; the choice lives
 * for the process.
 */
public final class DrmSystemsProvider implements DrmSystemsRepository {

    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    public static final UUID PLAYREADY_UUID = new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);
    public static final UUID CLEARKEY_UUID = new UUID(0xE2719D58A985B3C9L, 0x781AB030AF78D30EL);

    /**
     * Static and volatile: a toggle made through any instance is seen by all of them, and by
     * isL3Forced, on every thread until the process ends.
     */
    private static volatile boolean forceL3;

    private final String initialSecurityLevel;

    public DrmSystemsProvider() {
        this.initialSecurityLevel = readWidevineSecurityLevel();
    }

    private static boolean isSupported(UUID scheme) {
        try {
            return MediaDrm.isCryptoSchemeSupported(scheme);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Opens a Widevine MediaDrm only to read its securityLevel property and closes it in finally.
     * No support, an exception or an empty value gives unknown.
     */
    private static String readWidevineSecurityLevel() {
        if (!isSupported(WIDEVINE_UUID)) {
            return "unknown";
        }
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(WIDEVINE_UUID);
            String level = drm.getPropertyString("securityLevel");
            return level == null || level.isEmpty() ? "unknown" : level;
        } catch (Exception e) {
            return "unknown";
        } finally {
            if (drm != null) {
                drm.close();
            }
        }
    }

    @Override
    public List<String> getDrmSystems() {
        // The order of the checks fixes the list order: widevine, playready, clearkey.
        List<String> systems = new ArrayList<>();
        if (isSupported(WIDEVINE_UUID)) {
            systems.add("widevine");
        }
        if (isSupported(PLAYREADY_UUID)) {
            systems.add("playready");
        }
        if (isSupported(CLEARKEY_UUID)) {
            systems.add("clearkey");
        }
        return systems;
    }

    @Override
    public String getDrmType() {
        // Widevine is preferred over PlayReady; ClearKey alone gives none.
        if (isSupported(WIDEVINE_UUID)) {
            return "widevine";
        }
        if (isSupported(PLAYREADY_UUID)) {
            return "playready";
        }
        return "none";
    }

    @Override
    public String getInitialSecurityLevel() {
        return initialSecurityLevel;
    }

    @Override
    public String getCurrentSecurityLevel() {
        // Forcing changes nothing while the level is unknown; otherwise the stored level is
        // reported as L3, so L1 reads as L3 while forced.
        return forceL3 && !"unknown".equals(initialSecurityLevel) ? "L3" : initialSecurityLevel;
    }

    @Override
    public void toggleDrmDeviceLevel() {
        // Each call flips the flag, so two calls undo each other.
        forceL3 = !forceL3;
    }

    public static boolean isL3Forced() {
        return forceL3;
    }
}
