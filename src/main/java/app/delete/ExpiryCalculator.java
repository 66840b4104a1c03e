package app.delete;

import android.text.TextUtils;

import java.io.File;

import app.injection.DatabaseHolder;

/**
 * When a downloaded asset expires (times in seconds): at the end of its availability window, a
 * given time after its download completed (expire after download, ead) and a given time after it
 * was first played (expire after play, eap), whichever comes first. A negative ead or eap, and an
 * end window of 0 or less, set no limit.
 */
public class ExpiryCalculator {

    /** The result of {@link #evaluate}: the asset may be played. */
    public static final int VALID = 0;
    /** The result of {@link #evaluate}: the availability window has not started yet. */
    public static final int NOT_YET_AVAILABLE = 1;
    /** The result of {@link #evaluate}: the downloaded file is missing. */
    public static final int FILE_MISSING = 2;
    /** The result of {@link #evaluate}: the asset has expired. */
    public static final int EXPIRED = 4;

    /** The expiry time of the asset, or Long.MAX_VALUE when nothing limits it. */
    public static long getExpiryTime(long ead, long eap, long endWindow, long completeTime, long firstPlayTime) {
        long expiry = Long.MAX_VALUE;
        if (endWindow > 0) {
            expiry = endWindow;
        }
        if (ead >= 0 && completeTime > 0) {
            expiry = Math.min(expiry, completeTime + ead);
        }
        if (eap >= 0 && firstPlayTime > 0) {
            expiry = Math.min(expiry, firstPlayTime + eap);
        }
        return expiry;
    }

    /**
     * Checks an asset against the trusted clock: {@link #EXPIRED} once its expiry time has come,
     * {@link #NOT_YET_AVAILABLE} before its start window, {@link #FILE_MISSING} when a file path
     * is given but no file is there, else {@link #VALID}.
     */
    public int evaluate(long ead, long eap, long startWindow, long endWindow, long completeTime, long firstPlayTime,
                        int assetState, String filePath) {
        long now = new DatabaseHolder().getDatabase().getCurrentTime();
        if (now >= getExpiryTime(ead, eap, endWindow, completeTime, firstPlayTime)) {
            return EXPIRED;
        }
        if (startWindow > 0 && now < startWindow) {
            return NOT_YET_AVAILABLE;
        }
        if (!TextUtils.isEmpty(filePath) && !new File(filePath).exists()) {
            return FILE_MISSING;
        }
        return VALID;
    }
}
