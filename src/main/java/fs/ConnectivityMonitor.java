package fs;

import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.ads.IServerDAIPackage;
import com.briridor.virtuososdk.client.ads.IVideoAdPackage;

/**
 * The SDK's store of the ads of downloaded assets, implemented by AdRepository: the client-side
 * and server-side (DAI) ad packages of an asset, and the sending of ad impressions.
 */
public interface ConnectivityMonitor {

    /** Queues an ad impression for sending. */
    void scheduleAdRequest(int maxWait, int time);

    /** The client-side ad package of the asset. */
    IVideoAdPackage getVideoAdPackage(IAsset asset);

    /** The server-side (DAI) ad package of the asset. */
    IServerDAIPackage getServerDAIPackage(IAsset asset);
}
