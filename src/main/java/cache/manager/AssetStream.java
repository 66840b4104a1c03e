package cache.manager;

import java.io.FileInputStream;

/**
 * Interface for managing file access to asset files. Include methods for
 * opening the asset stream, getting its length and managing stream closure.
 */
public interface AssetStream {

    /**
     * Opens the input stream for the asset.
     *
     * @return Input stream for the asset
     */
    FileInputStream openStream();

    /**
     * Marks the asset file as closed.
     */
    void close();

    /**
     * Gets the length of the asset file in bytes.
     *
     * @return Length of the asset file in bytes
     */
    long getLength();
}
