package com.briridor.virtuososdk.client.ads;

/**
 * The client-side (VAST) ads of a downloaded asset.
 */
public interface IVideoAdPackage {

    /** The ads as a VAST or VMAP document; null when it could not be built. */
    String getContent();
}
