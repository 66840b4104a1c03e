package com.briridor.virtuososdk.client;

import java.util.List;

/**
 * A client's choice of the video representation to download from a DASH manifest.
 */
public interface IDASHManifestRenditionSelector {

    /** A video representation offered by an adaptation set. */
    interface IDASHVideoRendition {
    }

    /** Returns the rendition to download from the list; null selects none. */
    IDASHVideoRendition selectRendition(ISegmentedAsset asset, List<IDASHVideoRendition> list);
}
