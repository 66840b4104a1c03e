package com.briridor.virtuososdk.client.ads;

import com.briridor.virtuososdk.client.IAsset;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A client's resolver of the ad (VAST/VMAP) URL of an asset.
 */
public interface IVirtuosoAdUrlResolver {

    /** The ad URL of the asset, or null when this resolver has none for it. */
    URL resolve(IAsset asset) throws MalformedURLException;
}
