package services;

import android.os.Handler;

import com.briridor.virtuososdk.client.builders.AssetParams;

/**
 * The service's asset parse queue (AssetParseManager): takes parse requests, runs the outstanding
 * ones and hands out the handler that receives parse messages.
 */
public interface AssetParseService {

    /** Handler receiving the parse messages sent to the service. */
    Handler getMessageHandler();

    /** Queues one asset for parsing. */
    void enqueue(AssetParams assetParams);

    /** Starts the parses still outstanding; force restarts them even if a run is active. */
    void checkOutstandingParses(boolean force);

    /** Stops parsing and releases the resources. */
    void cleanup();
}
