package com.briridor.virtuososdk.client;

import java.util.List;

/**
 * A client's choice of the video rendition to download from an HLS master playlist.
 */
public interface IHLSManifestRenditionSelector {

    /** A video rendition offered by the playlist. */
    interface IHLSVideoRendition {
    }

    /** Returns the rendition to download from the list; null selects none. */
    IHLSVideoRendition selectRendition(ISegmentedAsset asset, List<IHLSVideoRendition> list);
}
