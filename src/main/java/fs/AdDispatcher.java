package fs;

import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.ads.IVirtuosoAdUrlResolver;

import ads.vast.AdFetcher;
import download.service.DownloadAsset;

/**
 * Fetches the client-side ads of an asset after its manifest has been parsed, implemented by
 * AdParserManager: the ad request, the report of its result to the application's ad-parser
 * observers, and the application's resolver of ad URLs.
 */
public interface AdDispatcher {

    /** Fetches the ads of the asset; the observer hears the result. */
    void requestAd(DownloadAsset asset, AdFetcher.FetchObserver observer);

    /** Tells the application's ad-parser observers the result for the asset. */
    void notifyAdParserObservers(IAsset asset, int code, String errorMsg);

    /** The application's resolver of ad URLs for the asset, or null. */
    IVirtuosoAdUrlResolver getAdUrlResolver(IAsset asset);
}
