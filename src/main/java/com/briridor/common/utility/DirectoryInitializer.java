/*
 * Resolves the app's external files directory and makes sure it and a "virtuoso/ks" keystore
 * subdirectory beneath it exist. Both absolute paths are then recorded on the shared StoragePaths
 * instance. Each failure is logged and reported as a StorageInitResult rather than thrown.
 */
package com.briridor.common.utility;

import android.content.Context;

import java.io.File;

/**
 * Initializes the directories necessary for producing standard file paths.
 */
public final class DirectoryInitializer {

    /**
     * Initializes the standardized common root and keystore directories.
     *
     * @param context The instance of Context used to retrieve external storage.
     */
    public static final StoragePaths.StorageInitResult initCommonDirectories(Context context) {

        File dir;
        // Any Throwable from the storage lookup is caught, so every failure there becomes
        // FILE_SYSTEM_UNAVAILABLE.
        try {
            dir = context.getExternalFilesDir(null);
        } catch (Throwable t) {
            Logger.logger.error("Exception raised initializing common directories : " + t.getMessage());
            return StoragePaths.StorageInitResult.FILE_SYSTEM_UNAVAILABLE;
        }

        // Android returns null here when shared storage is not currently available.
        if (dir == null) {
            String error = "External storage directory is null.";
            Logger.logger.error(error);
            return StoragePaths.StorageInitResult.ROOT_DIRECTORY_UNAVAILABLE;
        }

        File cr = new File(dir.getAbsolutePath());
        File ke = new File(dir.getAbsolutePath() + "/virtuoso/ks");

        // An existing directory is accepted as is; creation is tried only when it is absent.
        if (!cr.exists() && !StoragePaths.createDirectory(cr)) {
            Logger.logger.error("Failed to create common root directory: " + cr);
            return StoragePaths.StorageInitResult.ROOT_CREATION_FAILED;
        } else {
            // The root path is recorded before the keystore is checked. A keystore failure
            // therefore still leaves the root path set.
            StoragePaths storage = StoragePaths.instance;
            storage.setRootPath(cr.getAbsolutePath());

            // A keystore failure reports the same ROOT_CREATION_FAILED result as a root failure.
            if (!ke.exists() && !StoragePaths.createDirectory(ke)) {
                Logger.logger.error("Failed to create keystore root directory: " + ke);
                return StoragePaths.StorageInitResult.ROOT_CREATION_FAILED;
            } else {
                storage.setKeystorePath(ke.getAbsolutePath());
                return StoragePaths.StorageInitResult.SUCCESS;
            }
        }
    }
}
