package cache.manager;

import java.io.File;

/**
 * AssetFileManager calls getApplicationContext once and uses only the result. It logs a null from
 * openAssetByName as an error. It iterates the array from listAssets without a null check, so that
 * method must return an array, possibly empty.
 */
public interface FileContext {
    /**
     * Gets the underlying platform context object.
     *
     * @return underlying platform context object
     */
    Object getNativeContext();

    /**
     * Returns the absolute path on the filesystem where the application's files are stored.
     *
     * @return The absolute path on the filesystem
     */
    File getFilesDir();

    /**
     * Gets the directory on the external storage device for the application's files.
     *
     * @return The directory on the external storage device
     */
    File getExternalFilesDir();

    /**
     * Gets an AssetStream object for the given asset file name.
     *
     * @param assetName Name of the asset file
     * @return An AssetStream object for the named asset file
     */
    AssetStream openAssetByName(String assetName);

    /**
     * Gets the AssetStream object at given offset.
     *
     * @param index Index of the AssetStream object
     * @return An AssetStream at the given offset
     */
    AssetStream openAssetAt(int index);

    /**
     * Returns a list containing the names of the asset files in the specified directory.
     *
     * @param path Path of the asset directory.
     * @return Array of asset names
     */
    String[] listAssets(String path);

    /**
     * Returns the application context for this file context.
     *
     * @return the application context for this file context
     */
    FileContext getApplicationContext();
}
