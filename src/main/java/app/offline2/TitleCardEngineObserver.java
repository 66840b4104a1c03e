/*
 * Forwards asset expiry and deletion events from the engine to eventStream as an asset id,
 * AssetState.DEFAULT and flags. Expiry includes the asset's getFlags() code when the item is an
 * IAsset. Deletion sends null flags because its callback has only ids. emitEvent drops any event
 * with a null asset id.
 */
package app.offline2;

import app.expiry.AssetState;
import app.offline.DebugInfo;
import com.briridor.virtuososdk.client.EngineObserver;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IIdentifier;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

public final class TitleCardEngineObserver extends EngineObserver {
    public final Function3<String, AssetState, Integer, Unit> eventStream;

    public TitleCardEngineObserver(Function3<? super String, ? super AssetState, ? super Integer, Unit> eventStream) {
        Intrinsics.checkNotNullParameter(eventStream, "eventStream");
        this.eventStream = (Function3<String, AssetState, Integer, Unit>) eventStream;
    }

    /**
     * When bit 2 of mask is set, flags is replaced by null. For example, mask 2 with flags 7 emits
     * null flags, while mask 0 keeps 7.
     */
    public static void emitEvent$default(TitleCardEngineObserver observer, String assetId, Integer flags, int mask, Object marker) {
        observer.emitEvent(assetId, (mask & 2) != 0 ? null : flags);
    }

    @Override
    public void assetExpired(IIdentifier item) {
        Integer flags = null;
        // An item that is not an IAsset gives a null asset id, so no event is emitted for it.
        IAsset iAsset = item instanceof IAsset ? (IAsset) item : null;
        new StringBuilder().append("TitleCardEngineObserver. assetExpired: ")
                .append(iAsset != null ? iAsset.getAssetId() : null)
                .append(' ')
                .append(DebugInfo.isMainProcess());
        String assetId = iAsset != null ? iAsset.getAssetId() : null;
        IAsset iAsset2 = item instanceof IAsset ? (IAsset) item : null;
        if (iAsset2 != null) {
            flags = Integer.valueOf(iAsset2.getFlags());
        }
        emitEvent(assetId, flags);
    }

    @Override
    public void assetDeleted(String uuid, String assetId) {
        new StringBuilder().append("TitleCardEngineObserver. assetDeleted: ")
                .append(assetId)
                .append(' ')
                .append(uuid)
                .append(' ')
                .append(DebugInfo.isMainProcess());
        emitEvent$default(this, assetId, null, 2, null);
    }

    public final void emitEvent(String assetId, Integer flags) {
        if (assetId != null) {
            // The state is always DEFAULT here, not mapped through AssetStateMapper as the queue
            // observer does.
            this.eventStream.invoke(assetId, AssetState.DEFAULT, flags);
        }
    }
}
