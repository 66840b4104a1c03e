package fs;

/**
 * Deletes downloaded assets and their files, implemented by AssetDeleter: one asset by its row,
 * or every asset that is marked for deletion (in the background, reporting through events).
 */
public interface AssetRemover {

    /** Deletes the files of one asset and then its row; true when the deletion went through. */
    boolean removeObject(int rowId, String uuid, String assetId, String filePath, int contentState);

    /** Starts deleting every asset marked for deletion; false when it could not start. */
    boolean remove();
}
