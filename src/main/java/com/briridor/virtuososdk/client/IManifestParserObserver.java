package com.briridor.virtuososdk.client;

import android.content.Context;

import fs.AssetStore;

/**
 * A client's observer of manifest parsing (given by its IBackgroundProcessingManager): told
 * before a parsed asset joins the download queue, and asked for a description of each parsed
 * segment.
 */
public interface IManifestParserObserver {

    /** Called before the parsed asset is enqueued; the client may still change it. */
    void willAddToQueue(ISegmentedAsset asset, AssetStore assetStore, Context context);

    /** Called for each parsed segment; the returned text is stored with it (null: none). */
    String onSegmentParsed(ISegmentedAsset asset, ISegment segment);
}
