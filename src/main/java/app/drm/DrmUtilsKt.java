/*
 * Reads Widevine DRM data and offline license lifetimes. findWidevineGroup scans the scheme data
 * for the Widevine entry. isLicenseValid relies on getLicenseDurationRemaining, which turns a
 * missing helper, a null key set ID or any thrown error into a remaining time of 0, so the
 * validity check only has to compare against zero.
 */
package app.drm;

import android.util.Pair;

import androidx.media3.common.C;
import androidx.media3.common.DrmInitData;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;

import kotlin.jvm.internal.Intrinsics;

public final class DrmUtilsKt {

    /**
     * Returns the first group, in index order, that matches C.WIDEVINE_UUID, or null if none does.
     */
    public static final DrmInitData.SchemeData findWidevineGroup(DrmInitData tracks) {
        // A null argument fails here with an exception rather than inside the loop.
        Intrinsics.checkNotNullParameter(tracks, "<this>");
        int n = tracks.schemeDataCount;
        for (int i = 0; i < n; i++) {
            DrmInitData.SchemeData group = tracks.get(i);
            Intrinsics.checkNotNullExpressionValue(group, "get(...)");
            if (group.matches(C.WIDEVINE_UUID)) {
                return group;
            }
        }
        return null; // no matching entry
    }

    /**
     * The result is the smaller of the license and playback durations the helper reports, in
     * seconds; for example, 3600 and 600 give 600.
     */
    public static final long getLicenseDurationRemaining(OfflineLicenseHelper licenseHelper, byte[] keySetId) {
        if (keySetId != null) {
            Object result;
            try {
                Pair pair;
                long min;
                if (licenseHelper != null && (pair = licenseHelper.getLicenseDurationRemainingSec(keySetId)) != null) {
                    long licenseDuration = ((Number) pair.first).longValue();
                    long playbackDuration = ((Number) pair.second).longValue();
                    min = Math.min(licenseDuration, playbackDuration);
                    new StringBuilder().append("getLicenseDurationRemaining for license: ").append(pair.first)
                            .append(" playback: ").append(pair.second).append(" result: ").append(min);
                } else {
                    min = 0L;
                }
                result = min;
            } catch (Throwable th) {
                result = th;
            }

            if (result instanceof Throwable) {
                result = null;
            }
            Long l = (Long) result;
            return l != null ? l : 0L;
        }
        return 0L;
    }

    public static final boolean isLicenseValid(OfflineLicenseHelper licenseHelper, byte[] keySetId) {
        // Unlike getLicenseDurationRemaining, this method rejects a null helper with an exception.
        Intrinsics.checkNotNullParameter(licenseHelper, "<this>");
        boolean valid = false;
        if (keySetId == null) {
            return false;
        }
        try {
            long durationRemaining = getLicenseDurationRemaining(licenseHelper, keySetId);
            // A remaining time of zero, which includes every failure case above, means the license
            // counts as invalid.
            boolean hasTimeLeft = durationRemaining > 0;
            new StringBuilder().append("isLicenseValid: ").append(durationRemaining).append(' ').append(hasTimeLeft);
            valid = hasTimeLeft;
            return valid;
        } catch (Exception e) {
            return valid;
        }
    }
}
