/*
 * Converts an asset's download start, progress, completion and error callbacks into eventStream
 * events through emitAssetEvent. The state is derived by assetStateMapper from the asset's flags
 * and download time. Parse errors and queue updates send nothing. A callback whose identifier is
 * not an IAsset also sends nothing, because the cast yields null and emitAssetEvent skips it.
 */
package app.offline2;

import app.expiry.AssetState;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.QueueObserver;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

/**
 * Turns queue callbacks into events carrying the asset id, the mapped AssetState and the raw getFlags()
 * code, so listeners can use either form.
 */
public final class TitleCardQueueObserver extends QueueObserver {
    /**
     * The same flags code can map to different states depending on getDownloadTime. For example,
     * code 4 with time 2 gives ERROR_TIMEOUT, but with time 5 gives ERROR_FULLY_FAILED.
     */
    public final AssetStateMapper assetStateMapper;
    public final Function3<String, AssetState, Integer, Unit> eventStream;

    public TitleCardQueueObserver(AssetStateMapper assetStateMapper, Function3<? super String, ? super AssetState, ? super Integer, Unit> eventStream) {
        Intrinsics.checkNotNullParameter(assetStateMapper, "assetStateMapper");
        Intrinsics.checkNotNullParameter(eventStream, "eventStream");
        this.assetStateMapper = assetStateMapper;
        this.eventStream = (Function3<String, AssetState, Integer, Unit>) eventStream;
    }

    @Override
    public void enginePerformedProgressUpdateDuringDownload(IIdentifier asset) {
        // Each progress update emits a fresh event, so listeners may receive many events with the
        // same state for one download.
        IAsset iAsset = asset instanceof IAsset ? (IAsset) asset : null;
        new StringBuilder().append("TitleCardQueueObserver. enginePerfProgressUpdateDurDownload: ")
                .append(iAsset != null ? iAsset.getAssetId() : null)
                .append('}');
        emitAssetEvent(iAsset);
    }

    @Override
    public void engineCompletedDownloadingAsset(IIdentifier asset) {
        IAsset iAsset = asset instanceof IAsset ? (IAsset) asset : null;
        new StringBuilder().append("TitleCardQueueObserver. engineCompletedDownloadingAsset: ")
                .append(iAsset != null ? iAsset.getAssetId() : null);
        emitAssetEvent(iAsset);
    }

    @Override
    public void engineEncounteredErrorParsingAsset(String assetId) {
        // Only an id is available here, so no state can be mapped and no event is sent.
        new StringBuilder().append("TitleCardQueueObserver. engineEncounteredErrorParsingAsset: ").append(assetId);
    }

    /**
     * Left empty: queue changes emit no event.
     */
    @Override
    public void engineUpdatedQueue() {
    }

    @Override
    public void engineEncounteredErrorDownloadingAsset(IIdentifier asset) {
        IAsset iAsset = asset instanceof IAsset ? (IAsset) asset : null;
        // The error text also records the raw getFlags() code, to match it against the mapped state.
        new StringBuilder().append("TitleCardQueueObserver. engineEncountErrorDownloadingAsset: ")
                .append(iAsset != null ? iAsset.getAssetId() : null)
                .append(' ')
                .append(iAsset != null ? Integer.valueOf(iAsset.getFlags()) : null);
        // Errors go out through the same method as the other callbacks, so listeners can tell
        // which failure it was only from the mapped state and flags.
        emitAssetEvent(iAsset);
    }

    @Override
    public void engineStartedDownloadingAsset(IIdentifier asset) {
        IAsset iAsset = asset instanceof IAsset ? (IAsset) asset : null;
        new StringBuilder().append("TitleCardQueueObserver. engineStartedDownloadingAsset: ")
                .append(iAsset != null ? iAsset.getAssetId() : null);
        emitAssetEvent(iAsset);
    }

    /**
     * A null asset sends nothing. The third argument is the raw getFlags() code sent alongside the state
     * mapped from the same asset.
     */
    public final void emitAssetEvent(IAsset asset) {
        if (asset != null) {
            Function3<String, AssetState, Integer, Unit> stream = this.eventStream;
            String assetId = asset.getAssetId();
            // Throws if getAssetId returns null, because eventStream needs a non-null id. This
            // check runs only after the null-asset test.
            Intrinsics.checkNotNullExpressionValue(assetId, "getAssetId(...)");
            // For example, flags 10 sends the id with DOWNLOADED and 10, and flags 20 with
            // download time 1 sends the id with ERROR_TIMEOUT and 20.
            stream.invoke(assetId, this.assetStateMapper.mapState(asset), Integer.valueOf(asset.getFlags()));
        }
    }
}
