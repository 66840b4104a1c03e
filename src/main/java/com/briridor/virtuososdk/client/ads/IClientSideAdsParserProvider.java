package com.briridor.virtuososdk.client.ads;

import java.util.List;

/**
 * A client's provider of the ad URL resolvers and ad parser observers for client-side ads.
 */
public interface IClientSideAdsParserProvider {

    List<IVirtuosoAdParserObserver> getAdParserObservers();

    /** Tried in order; the first that resolves a URL for an asset is used. */
    List<IVirtuosoAdUrlResolver> getAdUrlResolvers();
}
