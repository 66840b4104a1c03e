/*
 * Returns the earliest of three expiry moments for an asset: download completion plus its
 * allowance, first play plus its allowance, and the end window.
 */
package app.expiry;

import kotlin.jvm.internal.Intrinsics;

public final class EffectiveExpirationCalculator {
    public final long calculateEffectiveExpiration(String assetId, long expireAfterDownload, long expireAfterPlay, long endWindow, long downloadCompletionTime, long firstPlayTime) {
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        // Each sum counts only when both its time and its allowance are positive, else
        // Long.MAX_VALUE; endWindow always competes, so completion 1000 with allowance 500, no
        // play and window 2000 gives 1500.
        long min = Math.min(downloadCompletionTime > 0 && expireAfterDownload > 0 ? downloadCompletionTime + expireAfterDownload : Long.MAX_VALUE, Math.min(firstPlayTime > 0 && expireAfterPlay > 0 ? firstPlayTime + expireAfterPlay : Long.MAX_VALUE, endWindow));
        new StringBuilder().append("EffectiveExpiration result: ").append(min).append(" called with: expireAfterDownload = ").append(expireAfterDownload).append(", expireAfterPlay = ").append(expireAfterPlay).append(", endWindow = ").append(endWindow).append(", downloadCompletionTime = ").append(downloadCompletionTime).append(", firstPlayTime = ").append(firstPlayTime).append(", for assetId: ").append(assetId);
        return min;
    }
}
