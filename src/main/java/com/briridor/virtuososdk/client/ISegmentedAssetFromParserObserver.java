package com.briridor.virtuososdk.client;

/**
 * Told when the manifest of a segmented asset that was added for download has been parsed.
 */
public interface ISegmentedAssetFromParserObserver {

    /**
     * @param asset the asset built from the manifest (null when parsing failed before it existed)
     * @param status the parse result code (0 for success)
     * @param addedToQueue whether the asset was added to the download queue
     */
    void complete(ISegmentedAsset asset, int status, boolean addedToQueue);
}
