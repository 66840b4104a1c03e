/*
 * Queues a server response on the scheduled worker's shared pending-results list.
 */
package backplane.sync;

import com.briridor.virtuososdk.backplane.ScheduledRequestWorker;

import backplane2.ServerResponse;

public class RequestScheduler {
    public static void enqueue(ServerResponse request) {
        ScheduledRequestWorker.pendingResults.add(request);
    }
}
