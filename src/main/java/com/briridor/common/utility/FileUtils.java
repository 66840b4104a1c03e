package com.briridor.common.utility;

import java.io.File;

/**
 * Directory helpers for the SDK's storage paths.
 */
public final class FileUtils {
    private FileUtils() {}

    /**
     * Creates the directory and any missing parents.
     *
     * @return true when the directory exists afterwards (made now or already there)
     */
    public static boolean createDirectories(File dir) {
        if (dir == null) {
            return false;
        }
        return dir.mkdirs() || dir.isDirectory();
    }

    /**
     * Creates the directory and any missing parents.
     *
     * @return true only when the directory was made by this call (false when it already existed or
     * could not be made; callers check {@code exists()} for the first case)
     */
    public static boolean makeDirs(File dir) {
        return dir != null && dir.mkdirs();
    }
}
