/*
 * Mutable holder for the outcome of populating an asset: the asset, completion and cancellation
 * flags, and a retry count.
 */
package app.manifest;

import com.briridor.virtuososdk.client.IAsset;

public class PopulateState {
    public IAsset asset = null;
    public boolean hasPopulated = false;
    public int retryCount;

    public boolean isCancelled = false;
}
