package com.briridor.common.utility;

import java.io.File;
import java.io.IOException;

/**
 * File helpers used when writing SDK files.
 */
public final class FileHelper {
    private FileHelper() {}

    /**
     * Makes the directory and its missing parents; a null directory (a file at the top of the
     * tree) needs nothing.
     *
     * @throws IOException when the directory does not exist afterwards
     */
    public static void makeDirectories(File dir) throws IOException {
        if (dir == null || dir.isDirectory()) {
            return;
        }
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Could not create directory: " + dir.getAbsolutePath());
        }
    }
}
