package parsing;

import com.briridor.virtuososdk.client.IQueue;
import com.briridor.virtuososdk.client.ISegmentedAssetFromParserObserver;
import com.briridor.virtuososdk.client.builders.AssetParams;

/**
 * AssetParams keeps its observers in final fields: this makes a copy of the parameters, of the
 * same kind (HLS, MPD), with other observers attached (the parser's observer, and the queue
 * permission observer or null), everything else taken over as it is.
 */
public final class ParamsWithObservers {

    private ParamsWithObservers() {
    }

    public static AssetParams attach(AssetParams params,
                                     ISegmentedAssetFromParserObserver parserObserver,
                                     IQueue.IQueuedAssetPermissionObserver permissionObserver) {
        return params.withObservers(parserObserver, permissionObserver);
    }
}
