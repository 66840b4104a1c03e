/*
 * Resolves an ad URL for a download asset and fetches the ad, or reports errors to the app's ad
 * parser observers. The app's client-side ads parser provider is loaded from the background
 * processing manager on first need and cached in parserProvider. requestAd calls getAdUrl, which
 * calls findResolver, which loads the provider if needed. findResolver asks each resolver in list
 * order and keeps the first URL returned. notifyAdParserObservers uses the same lazy load, then
 * passes one error to every observer the provider lists.
 */
package com.briridor.virtuososdk.internal.impl;

import android.content.Context;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IBackgroundProcessingManager;
import com.briridor.virtuososdk.client.ads.IClientSideAdsParserProvider;
import com.briridor.virtuososdk.client.ads.IVirtuosoAdParserObserver;
import com.briridor.virtuososdk.client.ads.IVirtuosoAdUrlResolver;
import com.briridor.virtuososdk.utility.CommonUtil;

import ads.vast.AdFetcher;
import download.service.DownloadAsset;
import fs.AdDispatcher;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class AdParserManager implements AdDispatcher {

    /**
     * Pairs the first resolver that returned a non-null URL with that URL; findResolver sets both
     * together, so both stay null when no resolver produced one.
     */
    public static class ResolvedAd {
        public IVirtuosoAdUrlResolver resolver = null;
        public URL url = null;
    }

    public Context context;
    /**
     * Stays null until loadParserProvider finds a provider, and every later lookup retries the
     * load while it is still null.
     */
    public IClientSideAdsParserProvider parserProvider = null;

    public AdParserManager(Context context) {
        this.context = context;
    }

    @Override
    public void requestAd(DownloadAsset asset, AdFetcher.FetchObserver observer) {

        AdFetcher fetcher = new AdFetcher(true);

        URL adUrl = getAdUrl(asset);

        // A null URL means there was no provider or no resolver returned one; the observer then
        // gets code 4 straight away and no fetch starts.
        if (adUrl == null) {
            observer.onError(4, "Invalid ad URL", asset);
        } else {
            fetcher.fetchAsync(adUrl, asset, observer);
        }
    }

    /**
     * Pass an error to the VirtuosoAdParserObservers.
     *
     * @param asset    the asset from which the error occured
     * @param code     specific error code to return
     * @param errorMsg the error message to return
     */
    @Override
    public void notifyAdParserObservers(IAsset asset, int code, String errorMsg) {

        // Loads the provider if needed; with none available, no observer is told of the error.
        if (parserProvider == null) {
            loadParserProvider();
        }
        if (parserProvider != null) {
            // The outer try covers getAdParserObservers and the loop itself, so a null list ends
            // the call with a logged error. The inner try keeps one failing observer from stopping
            // the rest.
            try {
                List<IVirtuosoAdParserObserver> adParserObservers = parserProvider.getAdParserObservers();
                for (IVirtuosoAdParserObserver pObserver : adParserObservers) {
                    try {
                        pObserver.onError(asset, code, errorMsg);
                    } catch (Exception e) {
                        Logger.warn("Caught exception from AdParserObserver error", e);
                    }
                }
            } catch (Exception e) {
                Logger.error("IClientSideAdsParserProvider#getAdParserObservers() in the application returned an invalid observer list");
            }
        }
    }

    @Override
    public IVirtuosoAdUrlResolver getAdUrlResolver(IAsset asset) {
        ResolvedAd resolution = findResolver(asset);
        // Yields a resolver only when it also produced a URL, since both are filled together.
        return resolution.url != null ? resolution.resolver : null;
    }

    /**
     * Tries resolvers in list order and stops at the first non-null URL. For example, with
     * resolvers [A throws MalformedURLException, B returns null, C returns a URL], A is logged, B
     * is skipped and C wins. Any other exception from a resolver goes to the outer catch and ends
     * the search with an empty result.
     */
    public final ResolvedAd findResolver(IAsset asset) {
        ResolvedAd result = new ResolvedAd();
        // check if parser provider has provided an ad url resolver
        if (parserProvider == null) {
            loadParserProvider();
        }
        if (parserProvider != null) {
            try {
                List<IVirtuosoAdUrlResolver> resolvers = parserProvider.getAdUrlResolvers();
                for (IVirtuosoAdUrlResolver resolver : resolvers) {
                    URL adUrl = null;
                    try {
                        adUrl = resolver.resolve(asset);
                    } catch (MalformedURLException e) {
                        // Logs the asset's MIME type, and the loop goes on to the next resolver.
                        Logger.error("Malfomed URL exception from resolver " + resolver + " for asset: " + asset.getMimeType());
                    }
                    // break out if we have supplied an ad url and decided that it is the one to use
                    if (adUrl != null) {
                        result.resolver = resolver;
                        result.url = adUrl;
                        break;
                    }
                }
            } catch (Exception e) {
                        // Reached when the resolver list is null or a resolver throws something
                        // other than MalformedURLException; the result is left empty.
                        Logger.error("IClientSideAdsParserProvider#getAdUrlResolvers() in the application returned an invalid list");
            }
        }

        return result;
    }


    /**
     * Returns null when findResolver produced no URL.
     */
    public final URL getAdUrl(DownloadAsset asset) {

        URL adUrl = null;
        ResolvedAd resolved = findResolver(asset);
        if (resolved.url != null) {
            adUrl = resolved.url;
        }
        return adUrl;
    }

    /**
     * Leaves parserProvider null when there is no manager or the manager has no provider, so the
     * next lookup tries again.
     */
    public final void loadParserProvider() {
        IBackgroundProcessingManager manager = CommonUtil.getBackgroundProcessingManager(context);
        if (manager != null) {
            parserProvider = manager.getClientSideAdsParserProvider();
        }
    }
}
