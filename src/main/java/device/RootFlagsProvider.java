/*
 * Reports three root indicators as named booleans and treats the device as rooted when any of them
 * is true. getRootFlags checks the build tags for test-keys and probes two fixed path lists for
 * existing files. isRootedDevice recomputes the flags on each call rather than caching them.
 */
package device;

import android.os.Build;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import repository.RootFlagsRepository;

/**
 * Looks for the usual signs of a rooted device: a build signed with test keys, an su binary on
 * the usual paths, a superuser app in the system partition.
 */
public final class RootFlagsProvider implements RootFlagsRepository {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su"
    };

    private static final String[] SUPERUSER_APKS = {
            "/system/app/Superuser.apk", "/system/app/SuperSU.apk", "/system/app/Magisk.apk"
    };

    /**
     * Stops at the first path that exists, so order only changes how many files are probed; an
     * empty array yields false.
     */
    private static boolean anyExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Map<String, Boolean> getRootFlags() {
        // LinkedHashMap keeps the order testKeys, suBinary, superuserApk for callers that iterate
        // the map.
        Map<String, Boolean> flags = new LinkedHashMap<>();
        String tags = Build.TAGS;
        flags.put("testKeys", tags != null && tags.contains("test-keys"));
        flags.put("suBinary", anyExists(SU_PATHS));
        flags.put("superuserApk", anyExists(SUPERUSER_APKS));
        return flags;
    }

    @Override
    public boolean isRootedDevice() {
        for (Boolean flag : getRootFlags().values()) {
            if (Boolean.TRUE.equals(flag)) {
                return true;
            }
        }
        return false;
    }
}
