/*
 * Tracks asset ids in two insertion-ordered sets, active and pending, each guarded by locking on
 * the set itself. Marking an id pending or finishing it first removes it from active, so a pending
 * id is not active right after addPending. releaseAsset clears only the active mark. Every public
 * method that takes an id rejects null through the Kotlin parameter check, except removeActive.
 */
package app.offline2;

import java.util.LinkedHashSet;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public final class AssetIdHolder {

    /**
     * Sets ignore a duplicate add, and removing an absent id does nothing.
     */
    public final Set<String> activeAssetIds  = new LinkedHashSet<String>();
    public final Set<String> pendingAssetIds  = new LinkedHashSet<String>();

    public final void addActive(String assetId) {
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        synchronized (this.activeAssetIds) {
            this.activeAssetIds.add(assetId);
        }
    }

    /**
     * The two locks are taken one after the other, never nested, so a reader can briefly see
     * pending empty while active still holds ids.
     */
    public final void clearAll() {
        synchronized (this.pendingAssetIds) {
            this.pendingAssetIds.clear();
        }
        synchronized (this.activeAssetIds) {
            this.activeAssetIds.clear();
        }
    }

    public final boolean isPending(String assetId) {
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        synchronized (this.pendingAssetIds) {
            return this.pendingAssetIds.contains(assetId);
        }
    }

    public final boolean isActive(String assetId) {
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        synchronized (this.activeAssetIds) {
            return this.activeAssetIds.contains(assetId);
        }
    }

    /**
     * Removes the id from active before pending, releasing each lock before taking the next.
     */
    public final void finishPending(String assetId) {
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        removeActive(assetId);
        synchronized (this.pendingAssetIds) {
            this.pendingAssetIds.remove(assetId);
        }
    }

    public final void addPending(String assetId) {
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        removeActive(assetId);
        synchronized (this.pendingAssetIds) {
            this.pendingAssetIds.add(assetId);
        }
    }

    public final void releaseAsset(String assetId) {
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        removeActive(assetId);
    }

    public final void removeActive(String assetId) {
        synchronized (this.activeAssetIds) {
            this.activeAssetIds.remove(assetId);
        }
    }
}
