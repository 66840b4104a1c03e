package com.briridor.virtuososdk.client;

/**
 * Thrown by a client's {@link com.briridor.virtuososdk.client.autodownload.IPlaylistAssetProvider}
 * when the asset asked for is no longer offered, so its playlist items are marked not found.
 */
public class AssetNoLongerAvailableException extends Exception {

    public AssetNoLongerAvailableException(String message) {
        super(message);
    }

    public AssetNoLongerAvailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
