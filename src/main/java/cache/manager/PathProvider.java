package cache.manager;

/**
 * Platform directory locations. CacheFactory.getPathProvider returns DeviceInfoOem.getInstance for
 * a context as this type.
 */
public interface PathProvider {

    /**
     * Get the path to files directory.
     *
     * @return Path to files directory
     */
    String getFilesPath();

    /**
     * Get the path to cache directory.
     *
     * @return Path to cache directory
     */
    String getCachePath();

    /**
     * Get the path to download directory.
     *
     * @return Path to download directory
     */
    String getDownloadPath();

    /**
     * Get the path to temporary directory.
     *
     * @return Path to temporary directory
     */
    String getTempPath();

    /**
     * Get the path to external directory.
     *
     * @return Path to external directory
     */
    String getExternalPath();
}
