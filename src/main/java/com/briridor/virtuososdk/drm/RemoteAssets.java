package com.briridor.virtuososdk.drm;

/**
 * Remote media whose DRM init data KeyFetcher reads before requesting keys.
 */
public final class RemoteAssets {

    private RemoteAssets() {
    }

    /**
     * A file on a server (or a content URI): KeyFetcher.prepareRemoteKeyRequests opens its path
     * with the init-data loader.
     */
    public interface RemoteFile {
        String getRemotePath();
    }
}
