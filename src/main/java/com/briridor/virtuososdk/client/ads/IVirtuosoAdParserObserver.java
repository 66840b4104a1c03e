package com.briridor.virtuososdk.client.ads;

import com.briridor.virtuososdk.client.IAsset;

/**
 * A client's observer of ad parsing for an asset.
 */
public interface IVirtuosoAdParserObserver {

    /** Called when the ads of the asset could not be fetched or parsed. */
    void onError(IAsset asset, int code, String errorMsg);
}
